package zenmezo.apps.guruji24;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zenmezo.apps.guruji24.activities.WebViewActivity;
import zenmezo.apps.guruji24.utilities.Constants;

public class WebViewTest extends AppTest {

    private WebView open(String url) {
        // Must be set before setup() runs the activity's creation, which reads it.
        Constants.LOAD_URL = url;
        return Robolectric.buildActivity(WebViewActivity.class).setup().get().findViewById(R.id.webView);
    }

    @Test
    public void loadsThePageAddingHttpsAndHidesProgressWhenFinished() {
        WebView webView = open("jobs.example/1");
        assertEquals("https://jobs.example/1", shadowOf(webView).getLastLoadedUrl());
        View progressBar = ((View) webView.getParent()).findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progressBar.getVisibility());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "https://jobs.example/1");
        assertEquals(View.INVISIBLE, progressBar.getVisibility());
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host not found", "https://jobs.example/1");
        assertEquals("host not found", ShadowToast.getTextOfLatestToast());

        assertEquals("https://news.example/2", shadowOf(open("https://news.example/2")).getLastLoadedUrl());
    }
}
