/*
 * Opens the settings screen as a user would, through the home screen's settings menu item, and
 * checks the fingerprint switch. openSettings builds both activities and stores the controller,
 * activity and preference fragment in fields. It must run before tapSwitch or switchRow, which
 * reach the switch through the fragment's list. Tests set fingerprint enrolment through the
 * FreshApp rule and answer the device credential prompt with shadow results. The layout test
 * compares window positions.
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
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coloros.oppodocvault.views.landingscreen.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Settings, opened from the home screen's menu: the fingerprint switch, which asks for the device
 * credential and is off on a device without fingerprints until one is enrolled.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * Kept so a test can pause and resume the very activity it opened, rather than build a new
     * one.
     */
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity settings;
    private PreferenceFragmentCompat fragment;

    @Test
    public void fingerprintSwitchAsksForTheDeviceCredentialAndStoresTheAnswer() {
        fresh.enrolFingerprint();
        SwitchPreferenceCompat fingerprintSwitch = openSettings();
        assertTrue(fingerprintSwitch.isEnabled());
        assertFalse(fingerprintSwitch.isChecked());

        // From unchecked, a tap doesn't flip the switch by itself: it starts the credential
        // confirmation for a result, and the answer decides.
        tapSwitch();
        Intent confirm = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals("android.app.action.CONFIRM_DEVICE_CREDENTIAL", confirm.getAction());
        // RESULT_OK turns the switch on and stores true under "is_fingerprint_linked".
        shadowOf(settings).receiveResult(confirm, Activity.RESULT_OK, null);
        assertTrue(fingerprintSwitch.isChecked());
        assertTrue(VaultPreferences.getInstance(fresh.app).getBoolean("is_fingerprint_linked"));

        // Tapped again while on, the switch asks again. A RESULT_CANCELED answer leaves both the
        // switch and the stored flag at true.
        tapSwitch();
        confirm = shadowOf(settings).getNextStartedActivityForResult().intent;
        shadowOf(settings).receiveResult(confirm, Activity.RESULT_CANCELED, null);
        assertTrue(fingerprintSwitch.isChecked());
        assertTrue(VaultPreferences.getInstance(fresh.app).getBoolean("is_fingerprint_linked"));
    }

    @Test
    public void fingerprintSwitchIsOffOnADeviceWithoutFingerprints() {
        SwitchPreferenceCompat fingerprintSwitch = openSettings();
        assertFalse(fingerprintSwitch.isEnabled());
        tapSwitch();
        // The disabled switch ignores the row click, so no activity of any kind is started.
        assertNull(shadowOf(settings).getNextStartedActivity());

        // A fingerprint enrolled while away turns the switch on on return.
        fresh.enrolFingerprint();
        // Cycling pause and resume on the same controller lets the screen see the new enrolment
        // when it comes back.
        controller.pause().resume();
        assertTrue(fingerprintSwitch.isEnabled());
    }

    @Test
    public void fingerprintSwitchShowsBelowTheAppBar() {
        openSettings();
        View appBar = settings.findViewById(R.id.appbar_layout);
        // Top plus height gives the bar's bottom edge in window coordinates. Both the title and
        // the switch widget must start at or below it, so neither sits under the bar.
        int barBottom = top(appBar) + appBar.getHeight();
        assertTrue(top(switchRow().findViewById(android.R.id.title)) >= barBottom);
        assertTrue(top(switchRow().findViewById(androidx.preference.R.id.switchWidget)) >= barBottom);
    }

    /**
     * getLocationInWindow fills x then y, so index 1 is the view's top edge in the window.
     */
    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    private SwitchPreferenceCompat openSettings() {
        LandingScreen home = Robolectric.buildActivity(LandingScreen.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        settings = controller.get();
        // Idling runs the fragment commit and the list layout, so the fragment and its rows exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        return fragment.findPreference("switch_preference");
    }

    private View switchRow() {
        // The switch is taken to be the list's last child. A preference shown after it would make
        // this return that row instead.
        RecyclerView list = fragment.getListView();
        return list.getChildAt(list.getChildCount() - 1);
    }

    private void tapSwitch() {
        // The whole row is clicked, as a user tapping anywhere on it would, not just the switch
        // widget.
        switchRow().performClick();
    }
}
