/*
 * Shows a settings screen whose switch links or unlinks fingerprint use for the vault. A tap on
 * the switch does not apply the new value; it starts the system device-credential confirmation
 * screen. The outcome comes back through onActivityResult, which writes the
 * "is_fingerprint_linked" flag in VaultPreferences and updates the switch to match. onResume
 * rebuilds the switch from that flag and from whether fingerprints are enrolled on the device.
 */
package com.coloros.oppodocvault.views.landingscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.Preference;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coui.appcompat.preference.COUISwitchPreference;

public class SettingsFragment extends BaseToolbarFragment {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    private COUISwitchPreference fingerprintSwitch;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        super.onCreatePreferences(bundle, rootKey);
        b(R.xml.preference_settings);
        // Looks up the switch by the key "switch_preference"; every later use casts and
        // dereferences it without checking, so the preference XML must define it with that key and
        // type.
        fingerprintSwitch = (COUISwitchPreference) a("switch_preference");
        fingerprintSwitch.a((preference, newValue) -> onSwitchChanged(preference, newValue));
    }

    // The switch only changes after the device credential is confirmed
    private boolean onSwitchChanged(Preference preference, Object newValue) {
        // The state read here is the one before the tap. A checked switch means the user is
        // unlinking, which starts request code 2; an unchecked switch starts request code 1.
        boolean isChecked = fingerprintSwitch.b();
        if (isChecked) {
            launchCredentialCheck(false);
        } else {
            launchCredentialCheck(true);
        }
        // newValue is ignored; the switch is set only from onActivityResult once the credential
        // result is known.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so fingerprints enrolled or removed in system settings are
        // picked up when the user returns.
        boolean isSecure = CommonUtils.hasEnrolledFingerprints(getActivity());
        boolean fingerprintLinked = VaultPreferences.getInstance(getActivity()).getBoolean("is_fingerprint_linked");
        LogUtils.log(TAG, "Fingerprint linked :" + fingerprintLinked);
        fingerprintSwitch.a(isSecure);
        // Three cases: enrolled and linked, enrolled but not linked, and nothing enrolled, where
        // the saved link flag is not consulted.
        if (isSecure && fingerprintLinked) {
            fingerprintSwitch.e(true);
        } else if (isSecure && !fingerprintLinked) {
            fingerprintSwitch.e(false);
        } else {
            fingerprintSwitch.e(false);
            fingerprintSwitch.a(false);
        }
    }

    // Request code 1 links the fingerprint, request code 2 unlinks it
    private void launchCredentialCheck(boolean fromEnrollFP) {
        Intent intent = new Intent();
        intent.setAction("android.app.action.CONFIRM_DEVICE_CREDENTIAL");
        if (fromEnrollFP)
            startActivityForResult(intent, 1);
        else
            startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                VaultPreferences.getInstance(getActivity()).putBoolean("is_fingerprint_linked", true);
                fingerprintSwitch.e(true);
            } else {
                VaultPreferences.getInstance(getActivity()).putBoolean("is_fingerprint_linked", false);
                fingerprintSwitch.e(false);
            }

        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                VaultPreferences.getInstance(getActivity()).putBoolean("is_fingerprint_linked", false);
                fingerprintSwitch.e(false);
            } else {
                VaultPreferences.getInstance(getActivity()).putBoolean("is_fingerprint_linked", true);
                fingerprintSwitch.e(true);
            }
        }
    }

    @Override
    public String getToolbarTitle() {
        // Needs the fragment to be attached, since getActivity() supplies the resources.
        return getActivity().getResources().getString(R.string.settings);
    }
}
