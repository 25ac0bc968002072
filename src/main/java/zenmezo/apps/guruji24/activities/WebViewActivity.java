/*
 * Shows Constants.LOAD_URL in a WebView with JavaScript enabled. The progress bar is hidden when a
 * page finishes, and the error description is shown as a toast when a load fails.
 */
package zenmezo.apps.guruji24.activities;

import zenmezo.apps.guruji24.R;
import zenmezo.apps.guruji24.utilities.Constants;
import zenmezo.apps.guruji24.utilities.Functions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    private Context context;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        initBasic();
    }

    private void initBasic() {
        context = WebViewActivity.this;

        WebView webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        webView.getSettings().setJavaScriptEnabled(true);
        // Both onReceivedError overloads are overridden. The newer one, added in API 23 and also
        // called for subresource failures, forwards its code, description and URL to the older
        // one, so the same toast appears on all API levels.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(context,description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // INVISIBLE keeps the bar's layout space, unlike GONE, and nothing here shows the
                // bar again for later pages.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        if(Constants.LOAD_URL.contains("https"))
            webView.loadUrl(Constants.LOAD_URL);
        else
            webView.loadUrl("https://" + Constants.LOAD_URL);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back animation is applied after the default handling has finished this activity.
        Functions.backAnim(context);
    }
}
