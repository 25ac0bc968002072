package zenmezo.apps.guruji24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.Duration;

import backend.ApiServer;
import zenmezo.apps.guruji24.utilities.Constants;

/**
 * The start: does the phone's part for the app under Robolectric. It starts the backend stand-in,
 * points Constants.BASE_URL at it, opens the manifest's MAIN/LAUNCHER activity and follows each
 * activity the app starts, printing the screen that shows and its visible texts. With
 * -Dlogin=EMAIL_OR_MOBILE it types that on the sign-in screen and taps Login.
 * Run: mvn -B -ntp -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The path is resolved against the working directory, which is the project root under mvn.
        ApiServer server = ApiServer.start(Paths.get("stubs/backend/api-data.json"));
        // Set before any activity starts, so getService builds against the local server.
        Constants.BASE_URL = server.baseUrl();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launch intent names its activity class, which follow needs.
            Activity activity = follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            String login = System.getProperty("login", "");
            // Sign-in runs only when the last screen reached has the email field.
            if (!login.isEmpty() && activity.findViewById(R.id.etEmail) != null) {
                ((EditText) activity.findViewById(R.id.etEmail)).setText(login);
                activity.findViewById(R.id.tvLogin).performClick();
                // Settle lets the login reply arrive before the next screen is read.
                Intent next = settle(activity);
                if (next != null) {
                    follow(next);
                }
            }
        } finally {
            // The server stops even when an activity fails to start.
            server.stop();
        }
    }

    /** Opens the activity of the intent and each one it starts in turn; returns the last. */
    @SuppressWarnings("unchecked")
    private Activity follow(Intent intent) throws ClassNotFoundException, InterruptedException {
        Activity activity;
        do {
            // The intent must name a component; for an implicit intent getComponent is null and
            // this throws.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // The loop ends only when an activity starts no other.
            intent = settle(activity);
        } while (intent != null);
        return activity;
    }

    /** Runs the main looper for 3 s of app time while replies come in, prints the screen and returns the activity it started. */
    private Intent settle(Activity activity) throws InterruptedException {
        // 30 rounds of 100 ms make 3 s of app time, enough for a 2 s splash delay.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep lets network threads deliver replies, about 1.5 s of wall time in
            // all.
            Thread.sleep(50);
        }
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }
        // This takes only the next started activity; any later one stays queued.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void print(View view) {
        // Hidden or empty texts are skipped, and children of a hidden group fail isShown too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
