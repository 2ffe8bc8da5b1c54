/*
 * Tests the launcher's first-run flow. launch sets or clears the vault's system feature, checks
 * that the launcher intent names FTUWelcomeActivity, builds that activity and idles the main
 * looper so the terms dialog is showing. The tests then act on that dialog through ShadowDialog,
 * and check the is_ftu_tos_displayed preference or the next started activity.
 */
package com.coloros.oppodocvault.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.views.ftu.ui.FTUIndiaPrivacyPolicy;
import com.coloros.oppodocvault.views.ftu.ui.FTUWelcomeActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher's first-run screen: its terms sheet (agree after reading to the end, close, the
 * links to the terms' pages) and choosing to keep documents on the phone only.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    private Activity launch(boolean deviceHasFeature) {
        Application app = fresh.app;
        // This feature flag decides whether the app stays open;
        // deviceWithoutTheFeatureClosesTheApp checks the case where it is absent.
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.docvault.support", deviceHasFeature);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FTUWelcomeActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(FTUWelcomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsTheFirstRunScreenWithTheTermsOnTop() {
        Activity activity = launch(true);

        assertFalse(activity.isFinishing());
        TextView pageText = activity.findViewById(R.id.viewPagerTextView);
        // The pager opens on the first entry of ftu_viewpager_array.
        assertEquals(activity.getResources().getStringArray(R.array.ftu_viewpager_array)[0], pageText.getText());
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
    }

    @Test
    public void deviceWithoutTheFeatureClosesTheApp() {
        assertTrue(launch(false).isFinishing());
    }

    @Test
    public void termsAreAcceptedOnlyOnceReadToTheEnd() {
        launch(true);
        Dialog terms = ShadowDialog.getLatestDialog();
        TextView agree = terms.findViewById(R.id.coui_standin_statement_button);
        VaultPreferences preferences = VaultPreferences.getInstance(fresh.app);
        // The first tap does not accept. A second later the sheet is still up, nothing is
        // recorded, and the button now reads agree_and_use.
        agree.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(terms.isShowing());
        assertFalse(preferences.getBoolean("is_ftu_tos_displayed"));
        assertEquals(fresh.app.getString(R.string.agree_and_use), agree.getText());

        // Only the second tap closes the sheet and records the acceptance together with its time.
        agree.performClick();
        assertFalse(terms.isShowing());
        assertTrue(preferences.getBoolean("is_ftu_tos_displayed"));
        assertNotNull(preferences.getString("FTU_TOS_ACCEPTED_TIME"));
    }

    @Test
    public void closingTheTermsLeavesTheApp() {
        Activity activity = launch(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.coui_standin_statement_exit).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(VaultPreferences.getInstance(fresh.app).getBoolean("is_ftu_tos_displayed"));
    }

    @Test
    public void aTermsLinkOpensItsPageOnlineAndOnlyToastsOffline() {
        Activity activity = launch(true);
        TextView statement = ShadowDialog.getLatestDialog().findViewById(R.id.coui_standin_statement_text);
        tapLink(statement, R.string.docvault_user_agreement_text);
        // With the network off, the link only shows the network-unavailable toast and opens
        // nothing.
        assertEquals(fresh.app.getString(R.string.pnetwork_unavailable_access_txt), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        fresh.online();
        // Once online, the privacy link starts FTUIndiaPrivacyPolicy, and the test checks the page
        // its web view loaded.
        tapLink(statement, R.string.privacy_title);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(FTUIndiaPrivacyPolicy.class.getName(), page.getComponent().getClassName());
        WebView web = Robolectric.buildActivity(FTUIndiaPrivacyPolicy.class, page).setup().get()
                .findViewById(R.id.india_Privacy_webview);
        assertEquals("https://policy-two.example/doc-vault/privacy-policy.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void documentsFromThePhoneLeadToSettingAPinAndTheNextLaunchGoesStraightThere() {
        // The terms are marked as already accepted, as after an earlier first run.
        VaultPreferences.getInstance(fresh.app).putBoolean("is_ftu_tos_displayed", true);
        Activity activity = launch(true);
        activity.findViewById(R.id.add_docs_from_phone_textview).performClick();
        Intent setPin = shadowOf(activity).getNextStartedActivity();
        Activity pinScreen = Robolectric.buildActivity(SetPinActivity.class, setPin).setup().get();
        // Choosing documents from the phone leaves aadhar_msg hidden on the PIN screen.
        assertEquals(View.GONE, pinScreen.findViewById(R.id.aadhar_msg).getVisibility());

        // A second launch finishes at once and starts SetPinActivity directly, so the phone-only
        // choice is remembered.
        Activity next = launch(true);
        assertTrue(next.isFinishing());
        assertEquals(SetPinActivity.class.getName(),
                shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the link in the terms' text whose label is the given string. */
    private static void tapLink(TextView text, int label) {
        Spanned spanned = (Spanned) text.getText();
        // The label's position in the plain text locates its span, and getSpans(at, at) returns
        // the spans that cover that offset.
        int at = spanned.toString().indexOf(text.getContext().getString(label));
        // The first clickable span found there is tapped the way a user tap would, with the text
        // view passed in.
        spanned.getSpans(at, at, ClickableSpan.class)[0].onClick(text);
    }
}
