/*
 * Runs one fingerprint check at a time on the platform FingerprintManager and reports the outcome
 * to a FingerprintListener. startListening first checks hardware and enrolment through the compat
 * manager, then starts authentication with the inner callback. The callback turns the platform
 * outcomes into onError or onSuccess calls on the listener. stopListening cancels the last started
 * check through the signal they share.
 */
package com.coloros.oppodocvault.crypto.fingerprint;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.coloros.oppodocvault.utils.LogUtils;

public class FingerprintAuthenticator {

    private static final String FINGERPRINT_TAG = FingerprintAuthenticator.class.getSimpleName();
    /**
     * Left package-private; the inner callback reads it for every outcome it forwards.
     */
    FingerprintListener listener;
    private Context context;
    private FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private FingerprintCallback callback;

    public FingerprintAuthenticator(Context context, FingerprintListener listener) {
        this.context = context;
        this.listener = listener;
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        callback = new FingerprintCallback();
    }

    /**
     * Returns without calling the listener when there is no hardware or no enrolled finger, so a
     * caller waiting for a callback gets none in those cases.
     */
    public void startListening() {

        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context.getApplicationContext());

        if (!fingerprintManagerCompat.isHardwareDetected()) {
            LogUtils.log(FINGERPRINT_TAG, "No fingerprint hardware, returning");
            return;
        }

        if (!fingerprintManagerCompat.hasEnrolledFingerprints()) {
            LogUtils.log(FINGERPRINT_TAG, "Not enrolled any fingerprint, returning");
            return;
        }

        // No crypto object is passed, so a success only says a finger matched; no key is unlocked
        // by it. Each start gets a new signal, since stopListening cancels the last one for good.
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, cancellationSignal, 0, callback, null);
    }

    /**
     * Does nothing if startListening never reached authenticate, because the signal is still null
     * then.
     */
    public void stopListening() {
        if (cancellationSignal != null) {
            LogUtils.log(FINGERPRINT_TAG, "Stopping Fingerprint authentication");
            cancellationSignal.cancel();
        }
    }

    class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // The platform message in errString is dropped; the listener gets the code and a fixed
            // label.
            listener.onError(errorCode, "onAuthenticationError");
        }

        @Override
        public void onAuthenticationFailed() {
            // A finger was read but did not match; -1 is the code the listener gets for this case.
            listener.onError(-1, "onAuthenticationFailed");

        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            // help messages are ignored
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            // The result is not inspected; with no crypto object there is nothing in it to use.
            listener.onSuccess("SUCCESS");
        }
    }

}
