/*
 * Tests fingerprint enrolment and listening with a finger enrolled on the shadow
 * FingerprintManager. openEnrolment enters the same PIN twice on SetPinActivity and expects
 * FingerPrintActivity to come next. The tests then make the sensor succeed or tap skip, and check
 * the is_fingerprint_linked preference and the next screen. The last test drives
 * FingerprintAuthenticator directly.
 */
package com.coloros.oppodocvault.views;

import static com.coloros.oppodocvault.views.PinLockTest.enter;
import static com.coloros.oppodocvault.views.PinLockTest.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.crypto.fingerprint.FingerprintAuthenticator;
import com.coloros.oppodocvault.crypto.fingerprint.FingerprintListener;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Fingerprint enrolment, offered after the PIN is set on a device with a finger enrolled: the
 * right finger links it, skipping doesn't; listening again after a stop still hears the finger.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * Set by openEnrolment or by the test itself, and used to make the next authentication
     * succeed.
     */
    private ShadowFingerprintManager sensor;

    @Test
    public void theRightFingerLinksTheFingerprint() {
        FingerPrintActivity screen = openEnrolment();
        sensor.authenticationSucceeds();
        assertTrue(VaultPreferences.getInstance(fresh.app).getBoolean("is_fingerprint_linked"));
        assertEquals(LandingScreen.class.getName(), nextActivity(screen));
    }

    @Test
    public void skipLeavesTheFingerprintUnlinked() {
        FingerPrintActivity screen = openEnrolment();
        screen.findViewById(R.id.skip).performClick();
        assertFalse(VaultPreferences.getInstance(fresh.app).getBoolean("is_fingerprint_linked"));
        // Skipping still moves on to the home screen, only without the link.
        assertEquals(LandingScreen.class.getName(), nextActivity(screen));
    }

    @Test
    public void listeningAgainAfterAStopStillHearsTheFinger() {
        sensor = fresh.enrolFingerprint();
        // An array records the callback because the anonymous listener can capture only
        // effectively final locals.
        boolean[] matched = new boolean[1];
        FingerprintAuthenticator authenticator = new FingerprintAuthenticator(fresh.app, new FingerprintListener() {
            public void onSuccess(String message) {
                matched[0] = true;
            }

            public void onError(int errorCode, String message) {
            }
        });
        // Start, stop, then start again: the success must reach the listener through the second
        // listening session and must not be lost with the first.
        authenticator.startListening();
        authenticator.stopListening();
        authenticator.startListening();
        sensor.authenticationSucceeds();
        assertTrue(matched[0]);
    }

    private FingerPrintActivity openEnrolment() {
        sensor = fresh.enrolFingerprint();
        SetPinActivity setPin = Robolectric.buildActivity(SetPinActivity.class).setup().get();
        enter(setPin, "246810");
        // The second, matching entry saves the PIN. Because a finger is enrolled, the next screen
        // is the fingerprint offer instead of the home screen.
        enter(setPin, "246810");
        Intent next = shadowOf(setPin).getNextStartedActivity();
        assertEquals(FingerPrintActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FingerPrintActivity.class, next).setup().get();
    }
}
