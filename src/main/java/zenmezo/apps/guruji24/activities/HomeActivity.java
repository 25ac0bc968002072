/*
 * Main screen: a bottom navigation bar swaps four content fragments in one container, and a popup
 * menu offers sharing and rating the app. On creation it picks the first fragment from the
 * notification type SplashActivity stored in static fields. It re-registers the push token with
 * the server when the token differs from the saved one, and asks the server whether the installed
 * version should trigger an update prompt. The public static selectedTabId and isNestedFragment
 * decide what the back button does, and the bar is held in a static field that code outside an
 * instance can reach.
 */
package zenmezo.apps.guruji24.activities;

import zenmezo.apps.guruji24.R;
import zenmezo.apps.guruji24.fragments.LatestJobsCatFragment;
import zenmezo.apps.guruji24.fragments.LatestJobsFragment;
import zenmezo.apps.guruji24.fragments.LatestNewsFragment;
import zenmezo.apps.guruji24.fragments.MockTestFragment;
import zenmezo.apps.guruji24.fragments.StudyMaterialFragment;
import zenmezo.apps.guruji24.utilities.Constants;
import zenmezo.apps.guruji24.utilities.CustomDialog;
import zenmezo.apps.guruji24.utilities.Functions;
import zenmezo.apps.guruji24.utilities.MySharedPreference;
import zenmezo.apps.guruji24.webApi.ApiCalling;
import zenmezo.apps.guruji24.webApi.RetrofitClient;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.guruji.CheckVersion.CheckVersionRes;

import java.util.HashMap;

public class HomeActivity extends AppCompatActivity {

    /**
     * Menu id of the tab last chosen; the navigation listener ignores taps on this id, and
     * onBackPressed switches on it.
     */
    public static int selectedTabId;
    /**
     * Within this class it is only read and cleared in onBackPressed. When true, back on the mock
     * test tab skips the exit animation, and back on the job categories tab reloads the category
     * list instead of going to mock tests.
     */
    public static boolean isNestedFragment;
    /**
     * Reassigned on every initBasic call, so it points at the bar of the most recently created
     * HomeActivity.
     */
    public static BottomNavigationView navigation;
    private Context context;
    /**
     * token is the value saved after the last successful handshake; newToken is the one Firebase
     * returns now.
     */
    private String token, newToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        initBasic();
    }

    // Basic allocations...
    private void initBasic() {
        context = HomeActivity.this;

        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        findViewById(R.id.ivMore).setOnClickListener(this::onMoreClick);

        // Runs after navigation is assigned, because the back-stack listener added in loadFragment
        // reads that static field.
        initialFragmentLoad();
        // Set to the mock test tab, the default fragment, after the initial load.
        selectedTabId = R.id.navigation_mock_test;

        // The token request is asynchronous, so the version check below is sent without waiting
        // for it.
        fcmToken();

        try {
            // Reads this app's own versionName; if the lookup fails, the version check is skipped.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            Log.d("version", "initBasic: versionName : " + version);

            apiCallCheckVersion(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the notification type, compared case-insensitively, to a starting fragment. "jobs"
     * opens the jobs list, "news" and "materials" open their screens, and any other value,
     * including the default, opens mock tests.
     */
    private void initialFragmentLoad() {
        if (SplashActivity.notificationType.equalsIgnoreCase("jobs")) {
            if (SplashActivity.notificationType.equalsIgnoreCase("jobs")) {
                // The job id travels through a static field on LatestJobsCatFragment and is "1"
                // when the notification carried no sub_type.
                LatestJobsCatFragment.jobId = SplashActivity.notificationSubType;
                loadFragment(new LatestJobsFragment());
            }
        } else if (SplashActivity.notificationType.equalsIgnoreCase("news")) {
            loadFragment(new LatestNewsFragment());
        } else if (SplashActivity.notificationType.equalsIgnoreCase("materials")) {
            loadFragment(new StudyMaterialFragment());
        } else {
            loadFragment(new MockTestFragment());
        }
    }

    /**
     * Replaces whatever is in fragment_container without adding to the back stack, and a null
     * fragment skips the transaction. commitAllowingStateLoss lets a commit made after the
     * activity saved its state, such as one from a late callback, go through without throwing,
     * though that change may be lost on restore.
     */
    private void loadFragment(Fragment fragment) {
        try {
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, fragment);
                transaction.commitAllowingStateLoss();
            }

            getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    // Index 1 is the second menu item; it is re-checked whenever the back stack
                    // holds no more entries than the bar's maximum item count.
                    if (getSupportFragmentManager().getBackStackEntryCount() <= navigation.getMaxItemCount()) {
                        navigation.getMenu().getItem(1).setChecked(true);
                    }
                }
            });

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Returns true only when a different tab was tapped and its fragment loaded, which lets the
     * bar mark that item selected. Reselecting the current tab, or an id not listed, returns false
     * and reloads nothing.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = item -> {
        if (selectedTabId != item.getItemId()) {
            switch (item.getItemId()) {
                case R.id.navigation_mock_test:
                    loadFragment(new MockTestFragment());
                    selectedTabId = R.id.navigation_mock_test;
                    return true;
                case R.id.navigation_latest_jobs_cat:
                    loadFragment(new LatestJobsCatFragment());
                    selectedTabId = R.id.navigation_latest_jobs_cat;
                    return true;
                case R.id.navigation_latest_news:
                    loadFragment(new LatestNewsFragment());
                    selectedTabId = R.id.navigation_latest_news;
                    return true;
                case R.id.navigation_study_material:
                    loadFragment(new StudyMaterialFragment());
                    selectedTabId = R.id.navigation_study_material;
                    return true;
            }
        }
        return false;
    };

    /**
     * Back depends on the current tab. On mock tests it uses the default handling, which finishes
     * the activity when nothing is stacked. On job categories it returns to the category list from
     * a nested screen, or otherwise to mock tests. Any other tab goes to mock tests by replacing
     * the fragment.
     */
    @Override
    public void onBackPressed() {
        switch (selectedTabId) {
            case R.id.navigation_mock_test:
                if (!isNestedFragment) {
                    super.onBackPressed();
                    // The exit animation plays only when leaving a top-level screen, not after
                    // popping a nested one.
                    Functions.backAnim(context);
                } else {
                    super.onBackPressed();
                    isNestedFragment = false;
                }
                break;

            case R.id.navigation_latest_jobs_cat:
                if (isNestedFragment) {
                    loadFragment(new LatestJobsCatFragment());
                    isNestedFragment = false;
                } else {
                    loadFragment(new MockTestFragment());
                    isNestedFragment = false;
                }
                break;

            default:
                loadFragment(new MockTestFragment());
                break;
        }
    }


    /**
     * Builds a popup from more_menu anchored to the tapped view. It is shown through
     * MenuPopupHelper with setForceShowIcon, so item icons are drawn, which PopupMenu does not do
     * on its own.
     */
    private void onMoreClick(View v) {
        try {
            PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.inflate(R.menu.more_menu);
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                if (selectedTabId != menuItem.getGroupId()) {
                    switch (menuItem.getItemId()) {
                        case R.id.menu_share:
                            shareApp();
                            break;
                        case R.id.menu_rate:
                            rateNowApp();
                            break;
                    }
                }
                // Returning false reports the click as not consumed, after the share or rate
                // action has already run.
                return false;
            });

            // The cast relies on the support PopupMenu backing its menu with a MenuBuilder.
            MenuPopupHelper menuPopupHelper = new MenuPopupHelper(context, (MenuBuilder) popupMenu.getMenu(), v);
            menuPopupHelper.setForceShowIcon(true);
            menuPopupHelper.show();

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    private void shareApp() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The message is followed by the store listing URL built from getPackageName(), so it
            // matches the installed app id.
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share_msg) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
            intent.setType("text/plain");
            // The chooser makes the user pick a target each time, rather than using a remembered
            // default.
            startActivity(Intent.createChooser(intent, getString(R.string.app_share_via)));
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Also used by the update dialog to send the user to the store listing.
     */
    private void rateNowApp() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store screen out of the history stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it as a separate task each time.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // The market: scheme only resolves when a store app is installed; otherwise
                // startActivity throws ActivityNotFoundException and the web listing is opened
                // instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Compares the saved token with the current instance ID token and calls the handshake endpoint
     * only when they differ.
     */
    private void fcmToken() {
        try {
            token = String.valueOf(MySharedPreference.getPreference(context, Constants.PREF_NAME_FCM, Constants.PREF_KEY_FCM_TOKEN, ""));
            Log.d("fcmToken", "onSuccess: old fcm token :: " + token);

            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            newToken = instanceIdResult.getToken();

                            Log.d("fcmToken", "onSuccess: fcm token :: " + newToken);

                            // With no saved token, the default "" is read, which differs from any
                            // real token, so the first launch sends the handshake.
                            if (token != null && !token.equals(newToken)) {
                                apiCallDeviceToken(newToken);
                            } else {
                                Log.d("fcmToken", "onSuccess: same token api not call ");
                            }
                        }
                    });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Sends the token as a path segment with no headers and an empty body object. Status codes
     * other than 200 are ignored without a message, while transport failures show a snackbar.
     */
    private void apiCallDeviceToken(String newToken) {
        try {
            ApiCalling.makeApiCall(context, "GPlus/Handshake/" + newToken, "POST", new HashMap<>(), new Object(), false, new ApiCalling.ApiSuccessInterface() {
                @Override
                public void onSuccess(int status_code, String message, String response) {
                    if (status_code == 200) {
                        try {
                            // The token is stored only once the server has it, so a failed call
                            // is retried on the next launch.
                            MySharedPreference.setPreference(context, Constants.PREF_NAME_FCM, Constants.PREF_KEY_FCM_TOKEN, newToken);
                            Log.d("fcmToken", "onSuccess: " + response);

                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // Uses the generic error text when the throwable's message is null or empty.
                    Functions.showSnackBar(context, error.getMessage() == null || error.getMessage().isEmpty() ? getString(R.string.msg_unexpected_error) : error.getMessage());
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    // To check if new app version is available then trigger update process...
    private void apiCallCheckVersion(String versionName) {
        try {
            // Sends versionName in the path, with headers from RetrofitClient.makeHeaderValue; a
            // parse failure is caught and nothing is shown.
            ApiCalling.makeApiCall(context, "GPlus/CheckVersion/" + versionName, "POST", RetrofitClient.makeHeaderValue(context), new Object(), false, new ApiCalling.ApiSuccessInterface() {
                @Override
                public void onSuccess(int status_code, String message, String response) {
                    if (status_code == 200) {
                        try {
                            CheckVersionRes res = new Gson().fromJson(response, CheckVersionRes.class);
                            // The update prompt opens only when the parsed response's getAllowed()
                            // returns true.
                            if (res.getAllowed()) {
                                openAppUpdateDialog();
                            }

                            Log.d("fcmToken", "onSuccess: " + response);

                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    Functions.showSnackBar(context, error.getMessage() == null || error.getMessage().isEmpty() ? getString(R.string.msg_unexpected_error) : error.getMessage());
                }
            });
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    // To trigger prompt to update app version to the latest on playstore...
    private void openAppUpdateDialog() {
        // Shows the dialog_app_update layout through CustomDialog, with R.id.ok as the button that
        // triggers the callback; the false and 0 arguments are passed on as given.
        Dialog dialog = new Dialog(context);

        CustomDialog.customDialog(context, dialog, R.layout.dialog_app_update, R.id.ok, false, 0, new CustomDialog.NoInterNetDialogInterface() {
            @Override
            public void onOkClicked(Dialog dialog, View view) {
                dialog.dismiss();
                // Dismisses first, then sends the user to the store listing.
                rateNowApp();
            }
        });
    }
}
