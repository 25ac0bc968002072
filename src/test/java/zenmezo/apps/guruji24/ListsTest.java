/*
 * Tests the listings that share rvListing: mock tests fetched by the saved email, job categories
 * and their jobs, news and study material. Each checks the rows, the case-blind search box with
 * its cancel icon, and that a row's button starts WebViewActivity with Constants.LOAD_URL set to
 * the item's link. Pull-to-refresh, an empty list and a dropped connection are covered too.
 */
package zenmezo.apps.guruji24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import zenmezo.apps.guruji24.activities.HomeActivity;
import zenmezo.apps.guruji24.activities.WebViewActivity;
import zenmezo.apps.guruji24.fragments.LatestJobsCatFragment;
import zenmezo.apps.guruji24.utilities.Constants;
import zenmezo.apps.guruji24.utilities.MySharedPreference;

public class ListsTest extends AppTest {

    /**
     * The exams path ends with the saved email, as home() sets it.
     */
    private static final String EXAMS = "GPlus/Exams/student@example.com";
    private static final String EXAM = "{\"examId\":%d,\"examName\":\"%s\",\"numberOfQuestions\":10,\"examURL\":\"https://exams.example/%1$d\"}";

    private HomeActivity home;

    private HomeActivity home() {
        // Saved before the activity starts, since the exams request is built from it.
        MySharedPreference.setPreference(context, Constants.PREF_NAME_AUTHENTICATE, Constants.PREF_KEY_EMAIL_MOBILE, "student@example.com");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return home;
    }

    private RecyclerView list() {
        return home.findViewById(R.id.rvListing);
    }

    private int rows() {
        shadowOf(Looper.getMainLooper()).idle();
        // No adapter yet counts as zero rows, so waitFor can poll before the first reply.
        return list().getAdapter() == null ? 0 : list().getAdapter().getItemCount();
    }

    private String text(int row, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // Only rows already laid out have a holder; a row off screen gives null here.
        return ((TextView) list().findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    private void search(String text) {
        ((EditText) home.findViewById(R.id.etSearch)).setText(text);
    }

    /** Taps the row's button and returns the page the web view was started on. */
    private String open(int row) {
        list().findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tvStartTest).performClick();
        assertEquals(WebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The link is read back from the static Constants.LOAD_URL that the app sets before
        // starting the web view.
        return Constants.LOAD_URL;
    }

    @Test
    public void mockTestsAreListedSearchedRefreshedAndStarted() throws Exception {
        reply(EXAMS, 200, "{\"examList\":[" + String.format(EXAM, 1, "SSC Mock 1") + "," + String.format(EXAM, 2, "Bank Mock") + "]}");
        home();
        waitFor(() -> rows() == 2);
        assertEquals("SSC Mock 1", text(0, R.id.tvExamName));

        // "sSc" keeps only "SSC Mock 1", so matching ignores case; the cancel icon shows while
        // there is text in the box.
        search("sSc");
        assertEquals(1, rows());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ivCancel).getVisibility());
        // Cancel clears the search, which restores both rows and hides the icon.
        home.findViewById(R.id.ivCancel).performClick();
        assertEquals(2, rows());
        assertEquals(View.GONE, home.findViewById(R.id.ivCancel).getVisibility());

        reply(EXAMS, 200, "{\"examList\":[" + String.format(EXAM, 3, "Rail Mock") + "]}");
        // SwipeRefreshLayout keeps its listener private, so reflection calls it as a pull would;
        // the refresh fetches the new single-exam reply.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(home.findViewById(R.id.swipeToRefresh))).onRefresh();
        waitFor(() -> rows() == 1 && "Rail Mock".equals(text(0, R.id.tvExamName)));

        assertEquals("https://exams.example/3", open(0));
        // Starting a test posts ExamCount with the id as a string and the saved email.
        assertEquals("{\"examId\":\"3\",\"email\":\"student@example.com\"}", request("GPlus/ExamCount").getBody().readUtf8());
    }

    @Test
    public void noExamsShowsNoDataFound() {
        reply(EXAMS, 200, "{\"examList\":[]}");
        home();
        request(EXAMS);
        // An empty examList hides the list and shows the no-data view.
        waitFor(() -> home.findViewById(R.id.noDataFound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list().getVisibility());
    }

    @Test
    public void jobCategoryOpensItsJobList() {
        reply("GPlus/LatestJobs/2", 200, "{\"jobList\":[{\"title\":\"Talati\",\"Total_Vacancy\":300,\"url\":\"jobs.example/1\"},"
                + "{\"title\":\"Clerk\",\"Total_Vacancy\":5,\"url\":\"jobs.example/2\"}]}");
        home();
        HomeActivity.navigation.setSelectedItemId(R.id.navigation_latest_jobs_cat);
        // Three categories appear without waiting for any reply, and the search bar is hidden on
        // this tab.
        assertEquals(3, rows());
        assertEquals("Government", text(0, R.id.tvExamName));
        assertEquals("Corporate", text(2, R.id.tvExamName));
        assertEquals(View.GONE, home.findViewById(R.id.llSearchView).getVisibility());

        // Row 1 is the second category, so jobId becomes "2" and GPlus/LatestJobs/2 is fetched.
        list().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvStartTest).performClick();
        waitFor(() -> rows() == 2);
        assertEquals("2", LatestJobsCatFragment.jobId);
        // The vacancy count is shown after "Total Vacancy ": 300 gives "Total Vacancy 300".
        assertEquals("Total Vacancy 300", text(0, R.id.tvQuestions));
        // "CLE" keeps only Clerk, matched without regard to case.
        search("CLE");
        assertEquals("Clerk", text(0, R.id.tvExamName));
        assertEquals(1, rows());
        // The job url goes to the web view exactly as sent, even without a scheme.
        assertEquals("jobs.example/2", open(0));
    }

    /**
     * News and study material share this check: the text in tvExamName, the date in tvQuestions,
     * and a fixed "View Detail" button.
     */
    private void checkFeed(int tab, String path, String json) {
        reply(path, 200, json);
        home();
        HomeActivity.navigation.setSelectedItemId(tab);
        waitFor(() -> rows() == 2);
        assertEquals("Second item", text(1, R.id.tvExamName));
        assertEquals("02-12-2026", text(1, R.id.tvQuestions));
        assertEquals("View Detail", text(1, R.id.tvStartTest));
        // "second" matches "Second item" only.
        search("second");
        assertEquals(1, rows());
        assertEquals("https://feed.example/2", open(0));
    }

    @Test
    public void newsIsListedSearchedAndOpened() {
        checkFeed(R.id.navigation_latest_news, "GPlus/LatestNews", "{\"newsList\":["
                + "{\"newsText\":\"First item\",\"newsDate\":\"01-12-2026\",\"url\":\"https://feed.example/1\"},"
                + "{\"newsText\":\"Second item\",\"newsDate\":\"02-12-2026\",\"url\":\"https://feed.example/2\"}]}");
    }

    @Test
    public void studyMaterialIsListedSearchedAndOpened() {
        checkFeed(R.id.navigation_study_material, "GPlus/ExamMaterial", "{\"materialist\":["
                + "{\"materialText\":\"First item\",\"materialDate\":\"01-12-2026\",\"url\":\"https://feed.example/1\"},"
                + "{\"materialText\":\"Second item\",\"materialDate\":\"02-12-2026\",\"url\":\"https://feed.example/2\"}]}");
    }

    @Test
    public void failedConnectionShowsTheErrorText() throws Exception {
        reply(EXAMS, 200, "{\"examList\":[]}");
        home();
        request(EXAMS);
        // Also waits for the version check, so that its reply is not the one that fails after
        // shutdown.
        waitFor(() -> find("GPlus/CheckVersion/1.0") != null);
        shadowOf(Looper.getMainLooper()).idle();
        // With the server down, the news request gets no HTTP reply, so ApiCalling takes its
        // onFailure path and the snackbar shows the exception text, which starts with "Failed to
        // connect".
        server.shutdown();
        HomeActivity.navigation.setSelectedItemId(R.id.navigation_latest_news);
        waitFor(() -> !snackbars(home).isEmpty());
        assertTrue(snackbars(home).get(0), snackbars(home).get(0).startsWith("Failed to connect"));
    }
}
