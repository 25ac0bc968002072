/*
 * Drives HomeActivity. The bottom tabs and the splash's notification type choose the fragment in
 * fragment_container. Back steps up from jobs to categories to mock tests before finishing. The
 * more menu starts share and store intents. The version check and push-token handshake are checked
 * against the mock API, including their Authorization header.
 */
package zenmezo.apps.guruji24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.junit.Test;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import zenmezo.apps.guruji24.activities.HomeActivity;
import zenmezo.apps.guruji24.activities.SplashActivity;
import zenmezo.apps.guruji24.fragments.LatestJobsCatFragment;
import zenmezo.apps.guruji24.fragments.LatestJobsFragment;
import zenmezo.apps.guruji24.fragments.LatestNewsFragment;
import zenmezo.apps.guruji24.fragments.MockTestFragment;
import zenmezo.apps.guruji24.fragments.StudyMaterialFragment;
import zenmezo.apps.guruji24.utilities.Constants;
import zenmezo.apps.guruji24.utilities.MySharedPreference;

public class HomeTest extends AppTest {

    /**
     * Runs the full lifecycle through resume; the activity sends its startup calls from here, such
     * as GPlus/CheckVersion/1.0.
     */
    private HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private Class<?> shown(HomeActivity home) {
        // Idles first so pending fragment transactions commit before the container is read; it
        // throws NullPointerException if no fragment is there.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment.getClass();
    }

    private void tab(int id) {
        // setSelectedItemId fires the item-selected listener, as a tap would.
        HomeActivity.navigation.setSelectedItemId(id);
    }

    @Test
    public void bottomTabsSwitchFragments() {
        HomeActivity home = home();
        // With no notification type set, the first fragment is the mock tests.
        assertEquals(MockTestFragment.class, shown(home));
        tab(R.id.navigation_latest_jobs_cat);
        assertEquals(LatestJobsCatFragment.class, shown(home));
        tab(R.id.navigation_latest_news);
        assertEquals(LatestNewsFragment.class, shown(home));
        tab(R.id.navigation_study_material);
        assertEquals(StudyMaterialFragment.class, shown(home));
        tab(R.id.navigation_mock_test);
        assertEquals(MockTestFragment.class, shown(home));
    }

    @Test
    public void firstFragmentFollowsNotificationType() {
        // Type "jobs" opens the job list straight away for sub type 3, which is fetched from
        // GPlus/LatestJobs/3.
        SplashActivity.notificationType = "jobs";
        SplashActivity.notificationSubType = "3";
        assertEquals(LatestJobsFragment.class, shown(home()));
        request("GPlus/LatestJobs/3");
        // "NEWS" in capitals still picks news, so the type is matched without regard to case.
        SplashActivity.notificationType = "NEWS";
        assertEquals(LatestNewsFragment.class, shown(home()));
        SplashActivity.notificationType = "materials";
        assertEquals(StudyMaterialFragment.class, shown(home()));
        // An unknown type falls back to mock tests.
        SplashActivity.notificationType = "other";
        assertEquals(MockTestFragment.class, shown(home()));
    }

    @Test
    public void backReturnsToCategoriesThenMockTestsThenLeaves() {
        HomeActivity home = home();
        tab(R.id.navigation_latest_jobs_cat);
        shown(home);
        RecyclerView rows = home.findViewById(R.id.rvListing);
        // Category row 0 gives jobId "1": the row index plus one.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvStartTest).performClick();
        assertEquals(LatestJobsFragment.class, shown(home));
        assertEquals("1", LatestJobsCatFragment.jobId);

        // Back from a job list returns to the categories, and back again goes to mock tests.
        home.onBackPressed();
        assertEquals(LatestJobsCatFragment.class, shown(home));
        home.onBackPressed();
        assertEquals(MockTestFragment.class, shown(home));
        // From another tab, back also goes to mock tests first, and back on mock tests finishes
        // the activity.
        tab(R.id.navigation_latest_news);
        home.onBackPressed();
        assertEquals(MockTestFragment.class, shown(home));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Opens the overflow popup and clicks a row: 0 shares, 1 rates.
     */
    private void moreMenu(HomeActivity home, int position) {
        home.findViewById(R.id.ivMore).performClick();
        ListView content = (ListView) shadowOf(context).getLatestPopupWindow().getContentView();
        ((ListView) content).performItemClick(null, position, 0);
    }

    @Test
    public void moreMenuSharesAndRates() {
        HomeActivity home = home();
        moreMenu(home, 0);
        // Share goes through a chooser wrapping an ACTION_SEND whose text ends with the store link
        // for the app's package.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=zenmezo.apps.guruji24"));

        moreMenu(home, 1);
        // With activity checks off, rate starts the market: URI directly.
        assertEquals(Uri.parse("market://details?id=zenmezo.apps.guruji24"), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void rateFallsBackToWebStoreWhenNoAppTakesMarket() {
        Uri webStore = Uri.parse("http://play.google.com/store/apps/details?id=zenmezo.apps.guruji24");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web store URL resolves. checkActivities(true) makes starting an unresolved
        // intent throw ActivityNotFoundException, so rate must start the web store page instead.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, webStore), browser);
        shadowOf(context).checkActivities(true);
        HomeActivity home = home();
        moreMenu(home, 1);
        assertEquals(webStore, shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void newerVersionOpensUpdateDialogWhoseOkGoesToStore() {
        // The saved token goes out unchanged as the Authorization header of the version check.
        MySharedPreference.setPreference(context, Constants.PREF_NAME_AUTHENTICATE, Constants.PREF_KEY_TOKEN, "Bearer abc");
        // allowed true means a newer version is available, so the update dialog shows.
        reply("GPlus/CheckVersion/1.0", 200, "{\"allowed\":true}");
        HomeActivity home = home();
        assertEquals("Bearer abc", request("GPlus/CheckVersion/1.0").getHeader("Authorization"));
        waitFor(() -> updateDialog() != null);
        Dialog dialog = updateDialog();
        // OK dismisses the dialog and opens the store through a market: URI.
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market", shadowOf(home).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void sameVersionOpensNoDialog() {
        reply("GPlus/CheckVersion/1.0", 200, "{\"allowed\":false}");
        home();
        request("GPlus/CheckVersion/1.0");
        // Idles after the reply so that any dialog would have been shown by now.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(updateDialog());
    }

    private Dialog updateDialog() {
        // The update dialog is the showing one that holds an ok view; other dialogs are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.ok) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void changedPushTokenIsSentUntilTheServerTakesIt() {
        // The static mock makes FirebaseInstanceId.getInstance return a completed task with token
        // device-1, only inside the try block.
        InstanceIdResult result = mock(InstanceIdResult.class);
        when(result.getToken()).thenReturn("device-1");
        FirebaseInstanceId instanceId = mock(FirebaseInstanceId.class);
        when(instanceId.getInstanceId()).thenReturn(Tasks.forResult(result));
        try (MockedStatic<FirebaseInstanceId> firebase = mockStatic(FirebaseInstanceId.class)) {
            firebase.when(FirebaseInstanceId::getInstance).thenReturn(instanceId);
            // A 500 reply leaves the token unsaved, so the next start sends the handshake again;
            // the request carries no Authorization header.
            reply("GPlus/Handshake/device-1", 500, "");
            home();
            assertNull(request("GPlus/Handshake/device-1").getHeader("Authorization"));

            requests.clear();
            // A 200 reply stores device-1 under the FCM preference.
            reply("GPlus/Handshake/device-1", 200, "");
            home();
            request("GPlus/Handshake/device-1");
            waitFor(() -> "device-1".equals(MySharedPreference.getPreference(context, Constants.PREF_NAME_FCM, Constants.PREF_KEY_FCM_TOKEN, "")));

            requests.clear();
            // On the third start the saved token matches, so no handshake is sent. Waiting for
            // CheckVersion and idling gives a handshake the chance to go out first.
            home();
            request("GPlus/CheckVersion/1.0");
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(find("GPlus/Handshake/device-1"));
        }
    }
}
