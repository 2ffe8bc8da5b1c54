/*
 * Offers fingerprint linking during setup and then moves on to the next screen. Each onResume
 * starts a new FingerprintAuthenticator whose listener handles the outcome, and onPause stops it
 * and drops any delayed move. Success stores is_fingerprint_linked as true and the skip button
 * stores it as false. Both then call navigateToNextScreen, which opens the suggestions screen or
 * LandingScreen and finishes this activity. A lockout shows a toast and moves on after a second.
 */
package com.coloros.oppodocvault.views;

import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.crypto.fingerprint.FingerprintAuthenticator;
import com.coloros.oppodocvault.crypto.fingerprint.FingerprintListener;
import com.coloros.oppodocvault.preferences.NetworkPreferences;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.views.documentsuggestions.DocumentsSuggestionsActivity;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;

/**
 * An Activity to register fingerprint for DocVault app.
 */

public class FingerPrintActivity extends BaseVaultActivity  {

    private static final String TAG = FingerPrintActivity.class.getSimpleName();
    private FingerprintAuthenticator fingerPrintHelper;
    /**
     * Created on the thread that builds the activity, so the delayed move posted on lockout runs
     * on that thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so it comes before
        // super.onCreate and setContentView. The bars are styled with hidden false, which keeps
        // the current layout flags.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonUtils.setTransparentBars(this, false);
        super.onCreate(savedInstanceState);
        limitFontScale(getResources().getConfiguration());
        setContentView(R.layout.finger_print);
        findViewById(R.id.skip).setOnClickListener(this::onSkipClicked);
    }


    private void onSkipClicked(View view) {
        VaultPreferences vaultPreferences =  VaultPreferences.
                getInstance(getApplicationContext());
        vaultPreferences.putBoolean("is_fingerprint_linked", false);
        navigateToNextScreen();
    }



    @Override
    protected void onResume() {
        super.onResume();
        startFingerPrintLink();
    }

    private void navigateToNextScreen() {
        Intent intent;
        VaultPreferences vaultPreferences =  VaultPreferences.
                getInstance(getApplicationContext());
        NetworkPreferences networkPreferences = NetworkPreferences
                .getInstance(getApplicationContext());
        // Suggestions open only when they have not been shown yet and a token exists. For example,
        // shown false and token true gives DocumentsSuggestionsActivity, and every other mix gives
        // LandingScreen.
        if (!vaultPreferences.getBoolean("document_suggestions_shown")
                && networkPreferences.getBoolean("is_token_exist")) {
            intent = new Intent(this, DocumentsSuggestionsActivity.class);
        } else {
            intent = new Intent(this, LandingScreen.class);
        }
        startActivity(intent);
        // finish drops this screen, so Back from the next one does not return here.
        finish();
    }

    private void startFingerPrintLink() {
        fingerPrintHelper = new FingerprintAuthenticator(this, new FingerprintListener() {
            @Override
            public void onSuccess(String message) {
                VaultPreferences vaultPreferences =  VaultPreferences.
                        getInstance(getApplicationContext());
                vaultPreferences.putBoolean("is_fingerprint_linked", true);
                navigateToNextScreen();
            }

            @Override
            public void onError(int errorCode, String message) {
                // Codes other than -1 and the two lockout codes do nothing here, leaving the user
                // on this screen.
                if (errorCode == -1) {
                    CommonUtils.vibrate(FingerPrintActivity.this);
                }
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT ||
                        errorCode == BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT) {
                    Toast.makeText(getApplicationContext(),
                            R.string.fingerprint_failed_link_text, Toast.LENGTH_LONG).show();
                    // Navigation waits 1000 ms on handler rather than running at once, so a pause
                    // before then cancels it.
                    handler.postDelayed(this::proceed, 1000L);
                }
            }

            private void proceed() {
                navigateToNextScreen();
            }
        });
        fingerPrintHelper.startListening();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // A move on that is still pending is dropped; onResume listens again.
        handler.removeCallbacksAndMessages(null);
        if (fingerPrintHelper != null) {
            fingerPrintHelper.stopListening();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
