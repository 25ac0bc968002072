/*
 * Handles each incoming Firebase Cloud Messaging message by raising a stored notification count
 * and then posting a system notification that opens SplashActivity. onMessageReceived runs these
 * two steps in order inside one try block, so a failure in the counter update skips the
 * notification. showNotification fills in a default title and body and creates the channel on
 * Android O and later. It attaches a PendingIntent that carries the message's type and sub_type
 * data values as extras. Each notification gets a random id from generateRandom, and that id is
 * also the PendingIntent request code.
 */
package zenmezo.apps.guruji24.fcm;

import zenmezo.apps.guruji24.R;
import zenmezo.apps.guruji24.activities.SplashActivity;
import zenmezo.apps.guruji24.utilities.MySharedPreference;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class FcmListenerService extends FirebaseMessagingService {
    private Context mContext;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        mContext = this;

        try {
            Map<String, String> data = remoteMessage.getData();

            calculateBadgeCounter();
            // getNotification() is null for data-only messages; showNotification then uses its
            // default title and an empty body.
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            showNotification(data, notification == null ? null : notification.getTitle(), notification == null ? null : notification.getBody());
        } catch (Exception e) {
            // An exception ends handling of this message with no notification, and nothing is
            // logged.
            e.getLocalizedMessage();
        }
    }

    /**
     * Read-modify-write of the count stored in the notification_prefs_name file, with 0 as the
     * default. The first message stores 1, and a stored 5 becomes 6.
     */
    private void calculateBadgeCounter() {
        int badgeCount = (int) MySharedPreference.getPreference(getApplicationContext(), getString(R.string.notification_prefs_name), getString(R.string.key_notification), 0);
        badgeCount += 1;
        MySharedPreference.setPreference(getApplicationContext(), getString(R.string.notification_prefs_name), getString(R.string.key_notification), badgeCount);
    }

    public void showNotification(Map<String, String> data, String title, String msg) {
        // A null or empty title falls back to the app name. A null body becomes empty, and an
        // empty body is kept as is.
        if (title == null || title.isEmpty()) {
            title = "Guruji24";
        }
        if (msg == null) {
            msg = "";
        }
        int notificationId = generateRandom();
        String CHANNEL_ID = getString(R.string.default_notification_channel_id);
        String CHANNEL_NAME = getString(R.string.default_notification_channel_name);
        int smallIcon = R.drawable.ic_notification;
        int color = getResources().getColor(R.color.colorPrimaryDark);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        // Map.get returns null for an absent key, so in that case the extra is present with a null
        // value.
        intent.putExtra("type", data.get("type"));
        intent.putExtra("sub_type", data.get("sub_type"));

        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Stays 0 below Android N. On O and later, the only versions that create a channel, it
            // is always IMPORTANCE_HIGH because O is above N.
            int importance = 0;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                importance = NotificationManager.IMPORTANCE_HIGH;
            }

            //Notification NOTIFICATION_ID shouldn't be static for multiple notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not recreate it, so repeated
                // messages reuse the same channel.
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle(title)
                            .setContentText(msg)
                            .setAutoCancel(true)
                            .setSmallIcon(smallIcon)
                            .setColor(color)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                            .setSound(sound);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(intent);
            // Using the random notificationId as the request code gives each notification its own
            // PendingIntent, so FLAG_UPDATE_CURRENT replaces extras only when an id repeats.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

            //Set notification information:
            mBuilder.setContentIntent(resultPendingIntent);
            notificationManager.notify(notificationId, mBuilder.build());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a value from 1000 to 9998: nextInt(8999) yields 0 to 8998, and the offset adds 1000.
     * A repeated id replaces the notification already shown with that id.
     */
    public int generateRandom() {
        Random random = new Random();
        return random.nextInt(9999 - 1000) + 1000;
    }
}
