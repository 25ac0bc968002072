/*
 * Hands FCM messages straight to FcmListenerService and checks three things: the posted
 * notification, the badge count kept in preferences, and the intent the notification fires when
 * tapped. Keys prefixed gcm.n. make up the notification part of a RemoteMessage, and the other
 * keys are data, which reaches the tap intent as extras. The first test then follows the tap
 * intent through SplashActivity to HomeActivity and expects the news fragment to be shown. The
 * second expects a message without a title to get "Guruji24".
 */
package zenmezo.apps.guruji24;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import zenmezo.apps.guruji24.activities.HomeActivity;
import zenmezo.apps.guruji24.activities.SplashActivity;
import zenmezo.apps.guruji24.fcm.FcmListenerService;
import zenmezo.apps.guruji24.fragments.LatestNewsFragment;
import zenmezo.apps.guruji24.utilities.Constants;
import zenmezo.apps.guruji24.utilities.MySharedPreference;

public class PushMessageTest extends AppTest {

    /**
     * setupService creates the service before onMessageReceived is called directly. The result is
     * the last entry of the notification manager's list. If nothing was posted, get(-1) throws and
     * the test fails.
     */
    private Notification receive(Bundle message) {
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(new RemoteMessage(message));
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(NotificationManager.class)).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    private int badge() {
        // The cast needs the count to be stored as an Integer; 0 is returned when nothing is
        // stored.
        return (int) MySharedPreference.getPreference(context, context.getString(R.string.notification_prefs_name), context.getString(R.string.key_notification), 0);
    }

    @Test
    public void messageCountsBadgeAndItsNotificationOpensTheNewsTab() {
        Bundle message = new Bundle();
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Exam dates");
        message.putString("gcm.n.body", "Calendar published");
        message.putString("type", "news");
        message.putString("sub_type", "2");
        Notification notification = receive(message);

        // Both tests expect 1 after a single message, so the count starts from zero in each test.
        assertEquals(1, badge());
        assertEquals("Exam dates", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Calendar published", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("news", tap.getStringExtra("type"));
        assertEquals("2", tap.getStringExtra("sub_type"));

        MySharedPreference.setPreference(context, Constants.PREF_NAME_AUTHENTICATE, Constants.PREF_KEY_LOGIN, true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        // Advances the paused main looper by two seconds so that delayed posts due by then run.
        // The test sets the login flag before this and then expects HomeActivity to be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Runs the tasks still pending on the main looper before the fragment container is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LatestNewsFragment.class, home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
    }

    @Test
    public void dataOnlyMessageIsShownWithTheDefaultTitle() {
        Bundle message = new Bundle();
        message.putString("type", "jobs");
        Notification notification = receive(message);

        assertEquals(1, badge());
        assertEquals("Guruji24", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("jobs", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("type"));
    }
}
