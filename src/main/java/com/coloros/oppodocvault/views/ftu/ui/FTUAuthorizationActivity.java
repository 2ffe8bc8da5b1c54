/*
 * Runs a sign-in page inside a WebView and turns its redirect into a stored access token. onCreate
 * makes a PKCE verifier and its challenge, buildAuthUrl puts the challenge into the authorize URL,
 * and AuthWebViewClient checks every navigation, blocking hosts outside
 * VaultConstants.trustedHosts. When the registered redirect carries a code, the client sends the
 * code and the verifier to DocumentRepository.requestAccessToken, and on success fromLandingScreen
 * picks the next screen. A denial, a load error or a failed exchange closes the activity. The
 * loading dialog and codeReceived are shared by onCreate, the client callbacks and onDestroy.
 */
package com.coloros.oppodocvault.views.ftu.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.application.DocVaultApplication;
import com.coloros.oppodocvault.crypto.TokenUtils;
import com.coloros.oppodocvault.preferences.NetworkPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.utils.DialogHelper;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.StatisticsUtils;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.SetPinActivity;
import com.coloros.oppodocvault.views.documentsuggestions.DocumentsSuggestionsActivity;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;

import java.net.URI;
import java.net.URISyntaxException;

public class FTUAuthorizationActivity extends BaseVaultActivity {

    private static final String TAG = FTUAuthorizationActivity.class.getSimpleName();

    private String authUrl;
    /**
     * Secret half of the PKCE pair. It never goes into the URL and is sent only with the code in
     * the token request, so it must be the value that produced codeChallenge.
     */
    private String codeVerifier;
    private String codeChallenge;

    private WebView webView;
    /**
     * Stays false when the extra is absent. It picks the screen opened after success and the
     * screen opened on back.
     */
    private boolean fromLandingScreen;

    private DocumentRepository userRepository;
    private DocVaultApplication app;

    private AlertDialog loadingDialog;
    /**
     * Set by the first redirect that carries a code, so a repeated redirect does not start a
     * second token exchange and onPageFinished leaves the dialog up.
     */
    private boolean codeReceived = false;
    private DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log(TAG, "onCreate()");
        limitFontScale(getResources().getConfiguration());
        CommonUtils.setTransparentBars(this, false);

        dialogHelper = new DialogHelper(this);
        userRepository = DocumentRepository.getInstance(getApplicationContext());
        app = (DocVaultApplication) getApplicationContext();

        setContentView(R.layout.activity_ftuauthorization);
        // A new pair is made on every onCreate, so a recreated activity starts sign-in again with
        // a fresh verifier and reloads the page.
        codeVerifier = TokenUtils.generateToken();
        codeChallenge = TokenUtils.hashToken(codeVerifier);

        // Any exception while reading the extra is ignored, and fromLandingScreen keeps its false
        // default.
        try {
            fromLandingScreen = getIntent().getBooleanExtra(
                    VaultConstants.IntentExtra.EXTRA_FROM_LANDING_SCREEN.getKey(), false);
        } catch (Exception e) {
            // no ops
        }

        webView = findViewById(R.id.authentication_view);
        initWebView();

        // The dialog is shown after loading starts and stays up until onPageFinished or an error
        // callback dismisses it.
        loadingDialog = dialogHelper.showProgressDialog(loadingDialog);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from outliving the activity, for example when
        // finish() runs before a callback has closed it.
        dialogHelper.dismissProgressDialog(loadingDialog);
    }

    /**
     * web view used to connect Digilocker
     */
    private void initWebView() {
        buildAuthUrl();
        webView.setWebViewClient(new AuthWebViewClient());
        // JavaScript is on for the sign-in page, while all file access from the WebView is turned
        // off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.loadUrl(authUrl);
    }

    /**
     * build URL using code challenge to load digilocker login page
     */
    private void buildAuthUrl() {
        // Example with challenge "abc": apiBase() +
        // "authorize?response_type=code&client_id=<primary
        // key>&redirect_uri=<redirect>&state=approved&code_challenge=abc&code_challenge_method=S256".
        // S256 asks the server to treat the challenge as the SHA-256 form of the verifier under
        // PKCE, and "approved" is the text onPageFinished looks for.
        authUrl = VaultConstants.apiBase() + "authorize?response_type=code&client_id=" + app.getPrimaryKey()
                + "&redirect_uri=" + app.getRdUriValue() + "&state=approved&code_challenge=" + codeChallenge
                + "&code_challenge_method=S256";
    }

    public class AuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            try {
                // Returning true cancels the navigation. Any URL other than the registered redirect
                // that fails the host check, or that throws while being parsed, is never loaded.
                if (!url.startsWith(app.getRdUriValue() + "?") && !isDomainAllowed(url)) {
                    LogUtils.log(TAG, "Domain is not allowed");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.log(TAG, "Error checking whitelisted domain");
                return true;
            }

            if ((url.contains("?code=")) && !codeReceived) { // redirect on success
                codeReceived = true;
                loadingDialog = dialogHelper.showProgressDialog(loadingDialog);
                Uri redirectUri = Uri.parse(url);
                String code = redirectUri.getQueryParameter("code");
                String state = redirectUri.getQueryParameter("state");
                // The verifier from onCreate is sent with the code. The listener does the
                // navigation and finish, while this method still returns true so the redirect page
                // is never loaded.
                userRepository.requestAccessToken(code, codeVerifier, new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // reporting success of DigiLocker authentication
                        StatisticsUtils.reportEvent(getApplicationContext(), 20199001, 2019900102, null, false);
                        NetworkPreferences.getInstance(getApplicationContext()).putBoolean("is_token_exist", true);
                        dialogHelper.dismissProgressDialog(loadingDialog);
                        Intent intent;
                        // Coming from the landing screen, success opens
                        // DocumentsSuggestionsActivity with CLEAR_TOP, which clears activities
                        // above an existing instance. Otherwise it opens SetPinActivity and passes
                        // the returned state along.
                        if (fromLandingScreen) {
                            intent = new Intent(FTUAuthorizationActivity.this, DocumentsSuggestionsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        } else {
                            intent = new Intent(FTUAuthorizationActivity.this, SetPinActivity.class);
                            intent.putExtra(VaultConstants.IntentExtra.EXTRA_STATE.getKey(), state);
                        }
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(String error) {
                        // codeReceived stays true after a failure, but the activity finishes, so
                        // no second exchange is tried in this instance.
                        dialogHelper.dismissProgressDialog(loadingDialog);
                        Toast.makeText(FTUAuthorizationActivity.this, R.string.request_timeout_retry_txt, Toast.LENGTH_SHORT).show();

                        finish();
                    }
                });
            } else if (url.contains("?error=access_denied")) { // redirect when user cancel the auth
                Toast.makeText(FTUAuthorizationActivity.this, getString(R.string.digilocker_allow_text), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Allowed pages that carry neither a code nor an error load normally in the
                // WebView.
                return false;
            }
            return true;
        }

        private boolean isDomainAllowed(String url) throws URISyntaxException {
            if (!url.startsWith("https://")) { // must use https
                return false;
            }
            String host = new URI(url).getHost();
            if (host == null) {
                return false;
            }
            for (String whitelistedHost : VaultConstants.trustedHosts) {
                if (host.endsWith("." + whitelistedHost) ||
                        host.equals(whitelistedHost)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The dialog stays up for any URL containing "=approved", which includes the authorize
            // URL from buildAuthUrl and redirects carrying that state. It also stays up once a
            // code has arrived, so it covers the token request.
            if (!(url.contains("=approved")) && !codeReceived) {
                dialogHelper.dismissProgressDialog(loadingDialog);
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // This is called for an HTTP error on any resource the page loads; only one on the
            // main page ends the flow.
            if (!request.isForMainFrame()) {
                return;
            }
            dialogHelper.dismissProgressDialog(loadingDialog);
            finish();
        }

        /**
         * A connection failure on the main page shows a retry toast and leaves through
         * onBackPressed, which opens the previous screen. The HTTP error case above only finishes.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (!request.isForMainFrame()) {
                return;
            }
            Toast.makeText(FTUAuthorizationActivity.this, getString(R.string.request_timeout_retry_txt), Toast.LENGTH_SHORT).show();
            dialogHelper.dismissProgressDialog(loadingDialog);
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // back to the landing screen when opened from it, else to the welcome screen
        if (fromLandingScreen) {
            intent = new Intent(this, LandingScreen.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent = new Intent(this, FTUWelcomeActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(0, R.anim.coui_close_slide_exit);
        finish();
    }
}
