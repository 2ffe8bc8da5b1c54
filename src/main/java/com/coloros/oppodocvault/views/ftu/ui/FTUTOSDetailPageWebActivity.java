/*
 * Shows a terms of service web page below a toolbar that has a close action. onCreate sets up the
 * toolbar and views, then loadTosPage picks one of two HTTPS addresses by a device check and loads
 * it. TosDetailWebViewClient reveals the WebView and hides the loading layout when a page
 * finishes, and it hides the layout alone on an HTTP error. On a network error it closes the
 * activity with a retry toast.
 */
package com.coloros.oppodocvault.views.ftu.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coui.appcompat.toolbar.COUIToolbar;

public class FTUTOSDetailPageWebActivity extends AppCompatActivity {

    private WebView webView;
    private RelativeLayout loadingLayout;
    private String tosUrl;

    private final static String TAG = FTUTOSDetailPageWebActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and the findViewById calls, because they look
        // up views in it.
        setContentView(R.layout.activity_ftutosdetail_page_web);
        CommonUtils.setTransparentBars(this, false);

        // initialize components
        setupToolbar();
        loadingLayout = findViewById(R.id.loadingview_layout);
        webView = findViewById(R.id.tos_webview);

        loadTosPage();
    }

    private void loadTosPage() {
        selectTosUrl();
        webView.setWebViewClient(new TosDetailWebViewClient());
        // Local file access is turned off, and JavaScript stays at the WebView default, which is
        // off.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.loadUrl(tosUrl);
    }

    private void selectTosUrl() {
        // Both addresses carry the same id query value; only the host changes with the device
        // check.
        if (CommonUtils.isRealMeDevice()) {
            tosUrl = "https://terms-one.example/entrance/view?id=10";
        } else {
            tosUrl = "https://terms-two.example/entrance/view?id=10";
        }
    }

    private void setupToolbar() {
        COUIToolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        // This call depends on setSupportActionBar above, because the action bar exists only after
        // it.
        getSupportActionBar().setTitle(R.string.terms_of_service_no_translation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the close item acts, but the method returns true for every item.
        if (item.getItemId() == R.id.close) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * hide the loading layout
     */
    private void hideLoading() {
        // Guards against a layout that has no loading view, since findViewById then returns null.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    public class TosDetailWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.setVisibility(View.VISIBLE);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            hideLoading();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // An HTTP error from any resource only removes the loading view, and the page stays
            // open.
            hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Every error reported here ends the screen after a retry toast, whatever request it
            // came from.
            super.onReceivedError(view, request, error);
            hideLoading();
            Toast.makeText(FTUTOSDetailPageWebActivity.this, R.string.request_timeout_retry_txt,
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
