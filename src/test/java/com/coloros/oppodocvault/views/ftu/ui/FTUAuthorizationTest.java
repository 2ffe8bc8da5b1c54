/*
 * Exercises the first-run authorization screen through its WebViewClient rather than real page
 * loads. The @Before method walks the welcome screen to get the exact intent that starts the
 * authorization activity. Each test then hands URLs or errors straight to
 * shouldOverrideUrlLoading, onReceivedError or onReceivedHttpError through the request helper. It
 * observes the result as the activity finishing, the latest toast, the stored tokens or the next
 * started activity. The rules give each test a fresh app and a running DigiLockerServer.
 */
package com.coloros.oppodocvault.views.ftu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.coloros.oppodocvault.DigiLockerServer;
import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.DocVaultApplication;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest;
import com.coloros.oppodocvault.views.SetPinActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * Linking DigiLocker from the first-run screen: the authorize page's redirect with a code or with
 * the user's refusal, and pages outside the trusted hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class FTUAuthorizationTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    @Rule
    public DigiLockerServer digiLocker = new DigiLockerServer();

    /**
     * Both fields are set by openFromTheFirstRunScreen and are read by every test and helper.
     */
    private FTUAuthorizationActivity activity;
    private WebView webView;

    /** Opens the screen as a new user does: terms accepted, online, "Get my Aadhaar" tapped. */
    @Before
    public void openFromTheFirstRunScreen() throws IOException {
        // The flag is stored before the welcome screen is built, because setup() runs the
        // activity's creation at once.
        VaultPreferences.getInstance(fresh.app).putBoolean("is_ftu_tos_displayed", true);
        fresh.online();
        FTUWelcomeActivity welcome = Robolectric.buildActivity(FTUWelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.button_get_my_aadhaar).performClick();
        // The click only records the intent; building the next activity from it keeps whatever
        // extras the welcome screen put in.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        activity = Robolectric.buildActivity(FTUAuthorizationActivity.class, next).setup().get();
        webView = activity.findViewById(R.id.authentication_view);
    }

    @Test
    public void theCodeForThePagesPkceChallengeStoresTheTokensAndLeadsToSettingAPin() throws IOException {
        // The authorize URL the WebView last loaded is fetched with a plain HTTP connection, so
        // the server's own redirect response can be inspected.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        // Without this the connection would follow the 302 itself, and the Location header
        // carrying the code would be lost.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // A true result means the client kept the redirect from loading and took the code from it.
        assertTrue(navigate(page.getHeaderField("Location")));
        // The stand-in exchanges the code only with the verifier of the page's challenge.

        DocumentRepositoryNetworkTest.await(activity::isFinishing);
        // The token exchange runs asynchronously; once the activity has finished, both tokens must
        // be stored.
        assertNotNull(DocumentRepository.getInstance(fresh.app).getAccessToken());
        assertNotNull(DocumentRepository.getInstance(fresh.app).getRefreshToken());
        assertEquals(SetPinActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusalLeavesWithItsToast() {
        // The refusal is sent to the app's own redirect URI, so the client routes it to its error
        // handling instead of loading it.
        String redirect = ((DocVaultApplication) fresh.app).getRdUriValue();
        assertTrue(navigate(redirect + "?error=access_denied&state=approved"));
        assertTrue(activity.isFinishing());
        assertEquals(fresh.app.getString(R.string.digilocker_allow_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPageOutsideTheTrustedHostsIsRefused() {
        // false means the client lets the WebView load a page on the DigiLocker host. The next two
        // calls return true: one for a host whose name merely begins with that domain, one for a
        // bare IP address. Matching a prefix is therefore not enough, and neither refusal closes
        // the screen.
        assertFalse(navigate("https://accounts.digitallocker.gov.in/signin"));
        assertTrue(navigate("https://digitallocker.gov.in.attacker.example/signin"));
        assertTrue(navigate("https://127.0.0.1/signin"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyAnErrorOnTheLoginPageItselfEndsTheSignIn() {
        String page = "https://accounts.digitallocker.gov.in/signin";
        // Errors on subresources (isForMainFrame false) are ignored; null is passed for the
        // response and for the error because the client does not read them here.
        webView.getWebViewClient().onReceivedHttpError(webView, request(page + "/logo.png", false), null);
        webView.getWebViewClient().onReceivedError(webView, request(page + "/app.js", false), null);
        assertFalse(activity.isFinishing());
        // Only a main-frame HTTP error on the login page finishes the activity.
        webView.getWebViewClient().onReceivedHttpError(webView, request(page, true), null);
        assertTrue(activity.isFinishing());
    }

    /** Hands a navigation to the screen's WebViewClient as the WebView does; true: not loaded. */
    private boolean navigate(String url) {
        // A true return means the client took the URL over and the WebView would not load it.
        return webView.getWebViewClient().shouldOverrideUrlLoading(webView, request(url, true));
    }

    /** A request as the WebView gives it, for the page itself or for a resource the page loads. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // Only the getters the client may read are implemented; isRedirect is always true and
        // hasGesture always false, for every URL.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return true;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
