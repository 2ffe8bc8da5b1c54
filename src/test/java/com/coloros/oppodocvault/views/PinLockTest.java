/*
 * Tests setting the PIN and the lock screen by tapping digits on each screen's keypad with enter,
 * which the other view tests reuse along with nextActivity. SetPinActivity saves a PIN only when
 * the second entry matches. WelcomeActivity unlocks with that PIN or a linked finger and opens a
 * document named by a zero-page caller only after unlocking. It hides its keypad for 30 seconds
 * after five wrong PINs and takes the home screen down when left.
 */
package com.coloros.oppodocvault.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coloros.oppodocvault.views.viewdocument.ViewDocument;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The vault's PIN and lock screen: the PIN set once with a confirming second entry, then unlocking
 * by PIN or finger, also before a document opened from outside the app (the zero page), the
 * lockout after five wrong PINs, and leaving the lock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void aZeroPageLaunchOpensTheCallersDocumentOnlyAfterUnlock() {
        DocumentRepository.getInstance(fresh.app).savePin("246810");
        String nameKey = VaultConstants.IntentExtra.EXTRA_DOCUMENT_NAME.getKey();
        // The caller marks the launch as coming from the zero page and names the document to open.
        Intent caller = new Intent(fresh.app, WelcomeActivity.class)
                .putExtra("isFromZeroPage", true).putExtra(nameKey, "Driving License");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, caller).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before the PIN nothing is opened, even after the main looper has run.
        assertNull(shadowOf(activity).getNextStartedActivity());

        enter(activity, "246810");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDocument.class.getName(), opened.getComponent().getClassName());
        // The document name reaches ViewDocument unchanged.
        assertEquals("Driving License", opened.getStringExtra(nameKey));
    }

    @Test
    public void pinIsSavedOnlyWhenTheSecondEntryMatches() {
        SetPinActivity activity = Robolectric.buildActivity(SetPinActivity.class).setup().get();
        enter(activity, "135790");
        // A second entry that differs refuses the PIN, shows the failure message and saves
        // nothing.
        enter(activity, "000000");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verifypin_fail_msg).getVisibility());
        assertNull(DocumentRepository.getInstance(fresh.app).getPin());

        // After a mismatch the flow starts over, so both entries are needed again.
        enter(activity, "246810");
        enter(activity, "246810");
        assertEquals("246810", DocumentRepository.getInstance(fresh.app).getPin());
        assertEquals(LandingScreen.class.getName(), nextActivity(activity));
    }

    @Test
    public void wrongPinIsRefusedAndTheRightOneUnlocks() {
        DocumentRepository.getInstance(fresh.app).savePin("246810");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        enter(activity, "111111");
        // A wrong PIN shows reset_vault_message and starts nothing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reset_vault_message).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        enter(activity, "246810");
        assertEquals(LandingScreen.class.getName(), nextActivity(activity));
    }

    @Test
    public void fiveWrongPinsLockTheKeypadForThirtySecondsEvenOnARecreatedScreen() {
        DocumentRepository.getInstance(fresh.app).savePin("246810");
        ActivityController<WelcomeActivity> controller =
                Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Five wrong PINs in a row trigger the lockout.
        for (int i = 0; i < 5; i++) {
            enter(controller.get(), "111111");
        }
        assertKeypadLocked(controller.get());
        // Recreating the activity, as on a configuration change, keeps the keypad locked.
        WelcomeActivity activity = controller.recreate().get();
        assertKeypadLocked(activity);

        // After 30 s of main-looper time the keypad comes back and the right PIN works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyboard_num).getVisibility());
        enter(activity, "246810");
        assertEquals(LandingScreen.class.getName(), nextActivity(activity));
    }

    @Test
    public void aWrongFingerVibratesAndTheRightOneUnlocks() {
        ShadowFingerprintManager sensor = fresh.enrolFingerprint();
        DocumentRepository.getInstance(fresh.app).savePin("246810");
        // The fingerprint is marked as linked so the lock screen accepts a finger as well as the
        // PIN.
        VaultPreferences.getInstance(fresh.app).putBoolean("is_fingerprint_linked", true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The main looper runs for 300 ms before the sensor reports, so the work the screen posts
        // while opening has already run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        sensor.authenticationFails();
        // A rejected finger vibrates the device and opens nothing.
        assertTrue(shadowOf(fresh.app.getSystemService(Vibrator.class)).isVibrating());
        assertNull(shadowOf(activity).getNextStartedActivity());
        sensor.authenticationSucceeds();
        assertEquals(LandingScreen.class.getName(), nextActivity(activity));
    }

    @Test
    public void leavingTheLockScreenClosesTheHomeScreen() {
        DocumentRepository.getInstance(fresh.app).savePin("246810");
        LandingScreen home = Robolectric.buildActivity(LandingScreen.class).setup().get();
        WelcomeActivity lock = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertFalse(home.isFinishing());

        // Cancel on the lock screen finishes it and, once the looper runs, also finishes the home
        // screen opened earlier.
        lock.findViewById(R.id.passcode_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.isFinishing());
        assertTrue(home.isFinishing());
    }

    private static void assertKeypadLocked(Activity activity) {
        // Locked means the keypad is INVISIBLE, not GONE, with the wrong-password message visible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.keyboard_num).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wrong_password_message).getVisibility());
    }

    /** Taps the PIN on the screen's keypad, then lets a refused PIN's shake end. */
    static void enter(Activity activity, String pin) {
        ViewGroup keypad = activity.findViewById(R.id.keyboard_num);
        for (char digit : pin.toCharArray()) {
            ArrayList<View> keys = new ArrayList<>();
            // findViewsWithText matches views whose text contains the digit, ignoring case, and
            // the first match is tapped. A digit with no key makes get(0) throw. For example,
            // "246810" taps 2, 4, 6, 8, 1 and 0 in that order.
            keypad.findViewsWithText(keys, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            keys.get(0).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String nextActivity(Activity activity) {
        // Takes the next unread started intent from the shadow's queue. It throws a
        // NullPointerException if the activity started nothing.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
