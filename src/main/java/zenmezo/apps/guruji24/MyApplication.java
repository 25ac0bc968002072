package zenmezo.apps.guruji24;

import android.app.Application;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;

/**
 * Application entry point; runs before any activity, so MultiDex and Firebase are ready for every
 * screen.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        MultiDex.install(this);

        FirebaseApp.initializeApp(this);
    }
}
