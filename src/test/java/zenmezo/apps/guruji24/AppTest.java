/*
 * Base for the app's Robolectric tests. startApi runs before each test and serves replies from the
 * replies map while recording requests; stopApi shuts the server down after. Subclasses call reply
 * to set a path's answer, then request or waitFor to step the main looper until the background
 * HTTP reply has reached the app. Paths given to reply and find leave out the leading slash that
 * the server records.
 */
package zenmezo.apps.guruji24;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import zenmezo.apps.guruji24.activities.HomeActivity;
import zenmezo.apps.guruji24.activities.SplashActivity;
import zenmezo.apps.guruji24.fragments.LatestJobsCatFragment;
import zenmezo.apps.guruji24.utilities.Constants;

/**
 * Runs the app under Robolectric with a MockWebServer as its API: replies are set by path, and
 * every request is kept. Resets the static state the app's classes share between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application context = RuntimeEnvironment.getApplication();
    protected final MockWebServer server = new MockWebServer();
    /**
     * Keyed by path without the leading slash, such as "GPlus/ExamCount". It is a concurrent map
     * because the server's dispatch thread reads it while the test writes.
     */
    protected final Map<String, MockResponse> replies = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so the test can loop over it while the server thread appends.
     */
    protected final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startApi() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // Drops the leading slash: "/GPlus/LatestNews" looks up "GPlus/LatestNews".
                MockResponse reply = replies.get(request.getPath().substring(1));
                // An unset path answers 404, which ApiCalling hands to onSuccess as an HTTP reply,
                // not to onFailure.
                return reply != null ? reply : new MockResponse().setResponseCode(404);
            }
        });
        // Binds to the loopback address on a free port (port 0).
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // RetrofitClient rebuilds its service whenever BASE_URL changes, so each test's new port
        // takes effect.
        Constants.BASE_URL = server.url("/").toString();
        Constants.LOAD_URL = "https://www.learning-portal.example/";
        // These static fields outlive any one activity, so each test starts from the same
        // defaults: no tab selected, no nested fragment, no notification type, sub type "1" and no
        // job category.
        HomeActivity.selectedTabId = 0;
        HomeActivity.isNestedFragment = false;
        SplashActivity.notificationType = "";
        SplashActivity.notificationSubType = "1";
        LatestJobsCatFragment.jobId = null;
    }

    @After
    public void stopApi() throws IOException {
        server.shutdown();
        // Clears Firebase's static app instances so they don't carry into the next test.
        FirebaseApp.clearInstancesForTest();
    }

    protected void reply(String path, int status, String body) {
        replies.put(path, new MockResponse().setResponseCode(status).setBody(body));
    }

    /** Runs the main looper until the condition holds, for 5 s at most. */
    protected void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline. Each pass advances the paused main looper 10 ms of app time so
        // posted callbacks run, then yields so the HTTP threads can deliver.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.yield();
        }
        // Checked once more, so a condition that became true at the deadline still passes.
        assertTrue("condition not met in 5 s", condition.getAsBoolean());
    }

    /** The request made to the path, waiting for it. */
    protected RecordedRequest request(String path) {
        // waitFor returns nothing, so find runs again after it; the first match in arrival order
        // is returned.
        waitFor(() -> find(path) != null);
        return find(path);
    }

    protected RecordedRequest find(String path) {
        for (RecordedRequest request : requests) {
            // Exact match on the recorded path, leading slash included.
            if (request.getPath().equals("/" + path)) {
                return request;
            }
        }
        return null;
    }

    /** The texts of the snackbars showing on the activity. */
    protected List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), texts);
        return texts;
    }

    private void collect(View view, List<String> texts) {
        // Stops at the snackbar's text view; its children are not searched.
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
