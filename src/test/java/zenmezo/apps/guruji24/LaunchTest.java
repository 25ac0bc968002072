/*
 * Checks the launch path. The splash waits two seconds, then starts the login screen or home
 * depending on the saved login flag, and copies notification extras into its static fields. On the
 * OTP screen, verify opens home while resend starts nothing.
 */
package zenmezo.apps.guruji24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import zenmezo.apps.guruji24.activities.HomeActivity;
import zenmezo.apps.guruji24.activities.MainActivity;
import zenmezo.apps.guruji24.activities.OtpActivity;
import zenmezo.apps.guruji24.activities.SplashActivity;
import zenmezo.apps.guruji24.utilities.Constants;
import zenmezo.apps.guruji24.utilities.MySharedPreference;

public class LaunchTest extends AppTest {

    private Intent splashAfterDelay(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // At 1900 ms nothing has started; the next 100 ms passes the two-second mark, so the delay
        // is above 1900 ms and no more than 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherOpensLoginAfterTwoSecondsWhenNotSignedIn() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The manifest's launcher activity is the splash.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), splashAfterDelay(launch).getComponent().getClassName());
    }

    @Test
    public void signedInOpensHomeAndKeepsNotificationExtras() {
        // A login flag of true sends the splash to home instead of the login screen.
        MySharedPreference.setPreference(context, Constants.PREF_NAME_AUTHENTICATE, Constants.PREF_KEY_LOGIN, true);
        // The extras type and sub_type land in notificationType and notificationSubType.
        Intent launch = new Intent(context, SplashActivity.class).putExtra("type", "jobs").putExtra("sub_type", "2");
        assertEquals(HomeActivity.class.getName(), splashAfterDelay(launch).getComponent().getClassName());
        assertEquals("jobs", SplashActivity.notificationType);
        assertEquals("2", SplashActivity.notificationSubType);
    }

    @Test
    public void otpVerifyOpensHomeAndResendDoesNothing() {
        OtpActivity otp = Robolectric.buildActivity(OtpActivity.class).setup().get();
        otp.findViewById(R.id.tvResend).performClick();
        assertNull(shadowOf(otp).getNextStartedActivity());
        otp.findViewById(R.id.tvVerify).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
    }
}
