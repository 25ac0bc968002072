/*
 * Launch screen that copies push-notification extras from its starting intent into static fields.
 * After a two-second delay it opens HomeActivity if the saved login flag is true, otherwise
 * MainActivity, and then finishes itself. HomeActivity reads notificationType and
 * notificationSubType to pick its first fragment.
 */
package zenmezo.apps.guruji24.activities;

import zenmezo.apps.guruji24.R;
import zenmezo.apps.guruji24.utilities.Constants;
import zenmezo.apps.guruji24.utilities.Functions;
import zenmezo.apps.guruji24.utilities.MySharedPreference;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    private Context context;


    /**
     * Static so the values outlive this activity; with these defaults HomeActivity opens its mock
     * test fragment.
     */
    public static String notificationType = "";
    public static String notificationSubType = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Parses the launch intent's extras before the delayed navigation is scheduled.
        onNewIntent(getIntent());


        initBasic();
    }

    private void initBasic() {
        context = SplashActivity.this;

        // The Handler is created on the main thread, so navigation runs there after 2000 ms;
        // finishing keeps the splash off the back stack.
        new Handler().postDelayed(() -> {
            if ((boolean) MySharedPreference.getPreference(context, Constants.PREF_NAME_AUTHENTICATE, Constants.PREF_KEY_LOGIN, false)) {
                startActivity(new Intent(context,HomeActivity.class));
            }
            else{
                startActivity(new Intent(context, MainActivity.class));
            }

            Functions.nextAnim(context);
            finish();
        }, 2000);
    }

    // To get notification data...
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Keys are matched case-insensitively; type and sub_type overwrite the static
                // fields with the value's toString().
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);

                    if (key.equalsIgnoreCase("gcm.notification.body") && value != null) {
                        Log.d("notificationHandle:", "Key: " + key + " Value: " + value);
                    }

                    if (key.equalsIgnoreCase("type") && value != null) {
                        notificationType = value.toString();
                    }
                    if (key.equalsIgnoreCase("sub_type") && value != null) {
                        notificationSubType = value.toString();
                    }
                }
            }
        }
    }
}
