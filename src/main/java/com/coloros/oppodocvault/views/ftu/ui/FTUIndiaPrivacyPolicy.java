/*
 * Shows a privacy policy web page below a toolbar that has a close action. onCreate sets the
 * layout, toolbar and views, then loadPolicyPage picks one of two HTTPS addresses by a device
 * check and loads it. PrivacyPolicyWebViewClient reveals the WebView and hides the loading layout
 * when a page finishes, and it hides the layout alone on an HTTP error. On a network error it
 * closes the activity with a retry toast.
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

public class FTUIndiaPrivacyPolicy extends AppCompatActivity {

    private WebView webView;
    private RelativeLayout loadingLayout;

    private String policyUrl;

    private final static String TAG = FTUIndiaPrivacyPolicy.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before setupToolbar and the findViewById calls, because they all
        // look up views in this layout.
        setContentView(R.layout.activity_ftu_india_privacy_policy);
        CommonUtils.setTransparentBars(this, true);

        // initialize components
        setupToolbar();
        loadingLayout = findViewById(R.id.loadingview_layout);
        webView = findViewById(R.id.india_Privacy_webview);

        loadPolicyPage();
    }

    /**
     * This method load policy page with url inside web view.
     */
    private void loadPolicyPage() {
        selectPolicyUrl();
        webView.setWebViewClient(new PrivacyPolicyWebViewClient());
        // Local file access is turned off, and JavaScript stays at the WebView default, which is
        // off.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.loadUrl(policyUrl);
    }

    private void selectPolicyUrl() {
        // The address depends only on this device check, so a given device always loads the same
        // page.
        if (CommonUtils.isRealMeDevice()) {
            policyUrl = "https://policy-one.example/doc-vault/india-terms.html";
        } else {
            policyUrl = "https://policy-two.example/doc-vault/privacy-policy.html";
        }
    }

    /**
     * hide the loading layout
     */
    private void hideLoading() {
        // findViewById returns null when the layout has no such view, so this check keeps the
        // client callbacks from throwing.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * setup toolbar view
     */
    private void setupToolbar() {
        COUIToolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so this
        // order is required.
        getSupportActionBar().setTitle(R.string.privacy_title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled by returning true, but only the close item does
        // anything.
        if (item.getItemId() == R.id.close) onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // web view client for privacy activity
    public class PrivacyPolicyWebViewClient extends WebViewClient {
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
            // An HTTP error on any resource only removes the loading view, and the activity stays
            // open.
            hideLoading();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            hideLoading();
            Toast.makeText(FTUIndiaPrivacyPolicy.this, R.string.request_timeout_retry_txt,
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
