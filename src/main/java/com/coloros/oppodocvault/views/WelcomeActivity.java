/*
 * Runs the vault's unlock screen. It offers a fingerprint view (accessScreen) and a six-digit
 * passcode view (passcodeScreen), and a swipe up switches between them. On each resume it picks
 * one of three paths: continue a stored 30-second lockout, start fingerprint listening after a
 * short delay, or show the passcode view. Keypad taps fill pinDigits until six are in. The joined
 * code is then compared with the repository PIN. A match leads to navigateAfterUnlock, and five
 * misses in a row start the lockout. The reset link signs the user out and restarts first-time
 * setup.
 */
package com.coloros.oppodocvault.views;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.cache.DocumentCache;
import com.coloros.oppodocvault.crypto.fingerprint.FingerprintAuthenticator;
import com.coloros.oppodocvault.crypto.fingerprint.FingerprintListener;
import com.coloros.oppodocvault.preferences.NetworkPreferences;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.LogoutUtils;
import com.coloros.oppodocvault.utils.StatisticsUtils;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.documentsuggestions.DocumentsSuggestionsActivity;
import com.coloros.oppodocvault.views.ftu.ui.FTUWelcomeActivity;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coloros.oppodocvault.views.viewdocument.ViewDocument;
import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.coui.appcompat.lockview.COUINumericKeyboard;
import com.coui.appcompat.lockview.COUISimpleLock;

public class WelcomeActivity extends BaseVaultActivity implements View.OnClickListener {
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    private View accessScreen;
    private FingerprintAuthenticator fingerprintAuthenticator;
    /**
     * passcodeVisible and accessVisible record which of the two views is showing, and the swipe
     * listener reads them to pick its direction; startFingerprintAuth and showPasscodeScreen set
     * both together.
     */
    private boolean passcodeVisible;
    private boolean accessVisible;
    private GestureDetector gestureDetector;
    private Handler handler;
    private Runnable fingerprintRunnable;
    private CountDownTimer lockoutTimer;
    private boolean shouldLock;
    /**
     * Static, so the count is shared by every instance of this activity in the process and
     * survives recreation; it is reset to maxAttempts on any unlock and when a lockout countdown
     * finishes.
     */
    private static int remainingAttempts = 5;
    private COUISimpleLock passwordLock;
    private TextView resetMessage;
    private TextView wrongPasswordMessage;
    private TextView enterAccessPin;
    private COUINumericKeyboard keyboard;
    private View passcodeScreen;
    /**
     * Holds one digit string per position; index n is written when the (n+1)th digit arrives, so
     * every slot is written again before the code is joined.
     */
    private String[] pinDigits;
    private int state;
    private int passwordLength;
    /**
     * Number of digits currently shown in the lock view, kept between 0 and passwordLength by the
     * keypad handlers and reset by clearPasscodeInput and the failed animation.
     */
    private int enteredCount = 0;
    private int maxAttempts = 5;
    /**
     * Set by a passcode lockout or a fingerprint lockout error, and cleared only when a lockout
     * countdown finishes; while true, neither onResume nor a swipe starts fingerprint listening.
     */
    private boolean lockedOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, so this call comes
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LogUtils.log(TAG, "Fingerprint authentication : onCreate()");

        // Retrieve shouldLock boolean from intent extras
        try {
            // A missing extra falls back to false; in that case a successful unlock opens the next
            // screen instead of only closing this one.
            shouldLock = getIntent().getBooleanExtra(VaultConstants.IntentExtra.EXTRA_SHOULD_LOCK.getKey(), false);
        } catch (Exception ignored) {
        }

        limitFontScale(getResources().getConfiguration());
        CommonUtils.setTransparentBars(this, true);

        setContentView(R.layout.activity_welcome);
        // The same detector gets events from both dispatchTouchEvent and onTouchEvent, so it must
        // exist before any touch arrives.
        gestureDetector = new GestureDetector(this, new SwipeUpListener());

        accessScreen = findViewById(R.id.access_screen);
        COUIButton buttonPasscode = accessScreen.findViewById(R.id.passcode_btn);
        TextView welcomeBack = accessScreen.findViewById(R.id.welcome_back_text);
        // Each screen has its own welcome_back_text view, so the greeting is set once per screen.
        setWelcomeName(welcomeBack);

        passcodeScreen = findViewById(R.id.passcode_screen);
        ImageView accessScreenCancel = accessScreen.findViewById(R.id.access_cancel);
        ImageView passcodeScreenCancel = passcodeScreen.findViewById(R.id.passcode_cancel);
        TextView welcomeBack2 = passcodeScreen.findViewById(R.id.welcome_back_text);
        setWelcomeName(welcomeBack2);
        // Bind views from layout
        passwordLock = findViewById(R.id.passwordinput);
        resetMessage = findViewById(R.id.reset_vault_message);
        wrongPasswordMessage = findViewById(R.id.wrong_password_message);
        enterAccessPin = findViewById(R.id.enter_access_pin);
        // Initialize password input: 6 digits, numeric type
        passwordLock.setSimpleLockType(1);
        // The PIN length is fixed here, and pinDigits, the keypad guard and onDigitEntered all
        // size themselves from it.
        passwordLength = 6;
        pinDigits = new String[passwordLength];

        // Bind numeric keyboard and enable haptic feedback
        keyboard = findViewById(R.id.keyboard_num);
        keyboard.setEnabled(true);
        keyboard.setType(1);
        keyboard.setTactileFeedbackEnabled(CommonUtils.isAvailable());
        keyboard.setRightStyle(keyboard.f);
        // Handle digit entry and delete events from keyboard
        keyboard.setOnClickItemListener(new COUINumericKeyboard.OnClickItemListener() {
            @Override
            public void a() {
            }

            @Override
            public void a(int number) {
                // Ignore extra taps if we already have all digits entered
                if (enteredCount < passwordLength) {
                    onDigitEntered(number);
                }
            }

            @Override
            public void b() {
                deleteLastDigit();
            }
        });
        // Start with an empty, enabled passcode input
        setState(0);

        // Hook clicks
        buttonPasscode.setOnClickListener(this);
        accessScreenCancel.setOnClickListener(this);
        passcodeScreenCancel.setOnClickListener(this);

        resetMessage.setOnClickListener(this::onResetMessageClicked);
    }

    private void onResetMessageClicked(View view) {
        showResetDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Check for remaining lockout time; show passcode screen if active
        int seconds = getRemainingLockoutSeconds();
        // Lockout lasts 30 s from the stored time. For example, a time stored 12 s ago gives 18,
        // so input stays hidden and the countdown resumes at 18. A result of 0 means the lockout
        // has expired or was never set.
        if (seconds != 0 && seconds <= 30) {
            // lockedOut is set so that a swipe cannot switch to the fingerprint view during the
            // restored countdown.
            showPasscodeScreen();
            lockedOut = true;
            resetMessage.setVisibility(View.VISIBLE);
            keyboard.setEnabled(false);
            keyboard.setVisibility(View.INVISIBLE);
            passwordLock.setEnabled(false);
            passwordLock.setVisibility(View.INVISIBLE);
            wrongPasswordMessage.setVisibility(View.VISIBLE);
            enterAccessPin.setVisibility(View.INVISIBLE);
            startLockoutTimer(seconds);
        } else if (VaultPreferences.getInstance(getApplicationContext()).
                getBoolean("is_fingerprint_linked")
                && !lockedOut
                && CommonUtils.hasEnrolledFingerprints(this)
                && !passcodeVisible) {
            // Launch fingerprint flow after a short delay
            handler = new Handler();
            fingerprintRunnable = new Runnable() {
                @Override
                public void run() {
                    startFingerprintAuth(getIntent());
                }
            };
            LogUtils.log(TAG, "Adding fingerprint runnable");
            // The 300 ms post is cancelled in onPause, so leaving within that window never starts
            // listening; a later onResume posts a new runnable.
            handler.postDelayed(fingerprintRunnable, 300);
        } else {
            showPasscodeScreen();
        }
    }

    /**
     * A new authenticator is built on each call, and showPasscodeScreen and onPause stop the
     * latest one. On a lockout error the passcode view is forced, and lockedOut keeps fingerprint
     * off until a passcode countdown finishes.
     */
    private void startFingerprintAuth(final Intent intent) {
        // Switch UI to fingerprint view and start listening
        accessVisible = true;
        passcodeVisible = false;
        fingerprintAuthenticator = new FingerprintAuthenticator(this, new FingerprintListener() {
            @Override
            public void onSuccess(String statusMessage) {
                // Reset attempts and continue to next screen
                WelcomeActivity.remainingAttempts = maxAttempts;
                navigateAfterUnlock(intent);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // An error code of -1 only vibrates; the fingerprint view stays up and keeps
                // listening.
                if (errorCode == -1) {
                    CommonUtils.vibrate(WelcomeActivity.this);
                }
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    lockedOut = true;
                    showPasscodeScreen();
                }
            }
        });
        fingerprintAuthenticator.startListening();
    }

    // Show passcode UI; stops fingerprint listener if active
    private void showPasscodeScreen() {
        passcodeVisible = true;
        accessVisible = false;
        accessScreen.setVisibility(View.GONE);
        if (fingerprintAuthenticator != null) {
            fingerprintAuthenticator.stopListening();
        }
        passcodeScreen.setVisibility(View.VISIBLE);
    }

    // Show biometric access UI and start fingerprint listening again
    private void showAccessScreen() {
        // passcodeVisible is not cleared here; startFingerprintAuth clears it just after.
        accessVisible = true;
        passcodeScreen.setVisibility(View.GONE);
        accessScreen.setVisibility(View.VISIBLE);
        startFingerprintAuth(getIntent());
    }

    // Proceed to next screen and clear attempts
    private void unlockWithIntent(Intent intent) {
        // Both unlock paths reset the static counter, so the next visit starts with all
        // maxAttempts tries.
        remainingAttempts = maxAttempts;
        navigateAfterUnlock(intent);
    }

    // Navigate to the document, the suggestions or the landing screen
    private void navigateAfterUnlock(Intent intent) {
        // Clearing this preference is the first step of every successful unlock, whichever screen
        // comes next.
        VaultPreferences.getInstance(getApplicationContext())
                .putBoolean("is_fingerprint_attempted", false);
        // An intent that came from the zero page opens ViewDocument with all of its extras copied,
        // and this check comes before shouldLock is read.
        if (hasZeroPageExtra(intent)) {
            Intent vdDirectIntent = new Intent(this, ViewDocument.class);
            vdDirectIntent.putExtras(intent);
            startActivity(vdDirectIntent);
            finish();
        } else {
            // When shouldLock is true no screen is started; the activity only finishes.
            if (!shouldLock) {
                Intent nextActivityIntent;
                // Suggestions are shown only if they were never shown and a network token exists.
                // For example, if suggestions were already shown, the user lands on LandingScreen
                // even with a token.
                if (!VaultPreferences.getInstance(getApplicationContext())
                        .getBoolean("document_suggestions_shown")
                        && NetworkPreferences.getInstance(getApplicationContext())
                        .getBoolean("is_token_exist")) {
                    nextActivityIntent = new Intent(this, DocumentsSuggestionsActivity.class);
                } else {
                    nextActivityIntent = new Intent(this, LandingScreen.class);
                }
                // The cached selection is cleared before the next screen starts, so that screen
                // opens with no documents selected.
                DocumentCache.getInstance().clearSelection();
                startActivity(nextActivityIntent);
                overridePendingTransition(R.anim.coui_open_slide_enter, 0);
            }
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating views and preferences after the
        // activity is gone.
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.log(TAG, "onPause()");
        // Only the pending start is removed here. onResume decides again whether to post a new
        // one.
        if (handler != null && fingerprintRunnable != null) {
            LogUtils.log(TAG, "Removing fingerprint runnable");
            handler.removeCallbacks(fingerprintRunnable);
        }
        if (fingerprintAuthenticator != null) {
            fingerprintAuthenticator.stopListening();
        }
    }

    // Exit app and finish all activities on back press
    @Override
    public void onBackPressed() {
        // The landing screen is told to finish through a local broadcast before finishAffinity
        // closes this task's activities.
        sendFinishLandingBroadcast();
        finishAffinity();
        super.onBackPressed();
    }

    private void sendFinishLandingBroadcast() {
        Intent intent = new Intent("com.coloros.oppodocvault.FINISH_LANDING_SCREEN");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Returns false for a null intent, for missing extras, or when the key is absent; otherwise it
     * returns the stored boolean.
     */
    private boolean hasZeroPageExtra(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey("isFromZeroPage")) {
                return extras.getBoolean("isFromZeroPage");
            }
        }
        return false;
    }

    private void setWelcomeName(TextView welcomeBack) {
        String userName = DocumentRepository.getInstance(this).getName();
        // Welcome back title with the first word of the user name
        if (TextUtils.isEmpty(userName)) {
            welcomeBack.setText(getString(R.string.welcome_back_name));
        } else {
            // The index is taken from the trimmed string and used on that same string. For
            // example, "  red fox " gives "red", and a name made only of spaces gives an empty
            // first part.
            int spaceIndex = userName.trim().indexOf(" ");
            String userNameFirstPart = spaceIndex != -1 ? userName.trim().substring(0, spaceIndex) : userName.trim();
            welcomeBack.setText(getString(R.string.welcome_back_user, userNameFirstPart));
        }
    }

    public void showResetDialog() {
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(this, R.style.COUIAlertDialog_Bottom)
                .f(R.string.reset_docvault_title_text, this::onResetConfirmed)
                .e(R.string.cancel, WelcomeActivity::dismissDialog);
        builder.e(R.string.reset_docvault_body_text);
        builder.b();
        builder.c();
    }

    /**
     * Reports a statistics event and then signs out; both sign-out outcomes lead to the same
     * restart.
     */
    private void onResetConfirmed(DialogInterface dialogInterface, int i) {
        StatisticsUtils.reportEvent(getApplicationContext(), 20199002, 2019900203, null, false);
        logoutAndRestart();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    // State machine for passcode UI focus/result
    protected void setState(int state) {
        this.state = state;
        switch (state) {
            case 0:
                clearPasscodeInput();
                passwordLock.setEnabled(true);
                if (keyboard != null) {
                    keyboard.setEnabled(true);
                }
                break;
            case 1:
                clearPasscodeInput();
                resetMessage.setVisibility(View.VISIBLE);
                passwordLock.setEnabled(false);
                if (keyboard != null) {
                    keyboard.setEnabled(false);
                }
                playFailedAnimation();
                break;
            case 4:
                clearPasscodeInput();
                passwordLock.setEnabled(false);
                if (keyboard != null) {
                    keyboard.setEnabled(false);
                }
                break;
            case 7:
                unlockWithIntent(getIntent());
                break;
            default:
                // Any other state: no-op
                break;
        }
    }

    /**
     * The comparison is plain string equality with the stored PIN. If no PIN is stored, no result
     * is reported and all six digits stay in place.
     */
    protected void verifyPasscode(String code) {
        DocumentRepository documentRepository = DocumentRepository.getInstance(getApplicationContext());
        String pincode = documentRepository.getPin();
        if (pincode != null && !pincode.equals("")) {
            boolean isSuccess = pincode.equals(code);
            onPasscodeResult(isSuccess);
        }
    }

    /**
     * Each miss lowers the shared counter by one. Starting from 5, the fifth wrong code reaches 0,
     * stores the current time and starts a 30-second lockout; misses one to four only shake the
     * input.
     */
    private void onPasscodeResult(boolean success) {
        if (success) {
            setState(7);
        } else {
            remainingAttempts--;
            CommonUtils.vibrate(this);
            setState(1);

            if (remainingAttempts == 0) {
                // The stored time lets getRemainingLockoutSeconds restore the lockout on the next
                // onResume, even in a new activity instance.
                VaultPreferences.getInstance(getApplicationContext())
                        .putLong("login_attempts_consumed_time", System.currentTimeMillis());
                wrongPasswordMessage.setText(getResources().getString(R.string.wrong_pass_try_again_text,
                        30));
                lockedOut = true;
                keyboard.setEnabled(false);
                keyboard.setVisibility(View.INVISIBLE);
                wrongPasswordMessage.setVisibility(View.VISIBLE);
                passwordLock.setVisibility(View.INVISIBLE);
                enterAccessPin.setVisibility(View.INVISIBLE);
                startLockoutTimer(30);
            }
        }
    }

    private void startLockoutTimer(int timeoutSeconds) {
        // For example, 18 gives 18000 ms, ticking every 1000 ms. The message shows whole seconds
        // remaining, rounded down. A countdown started by an earlier resume is replaced.
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
        }
        // onFinish writes 0 as the stored time, so the next onResume computes 0 seconds and skips
        // the lockout path.
        lockoutTimer = new CountDownTimer(timeoutSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                wrongPasswordMessage.setText(getResources().getString(R.string.wrong_pass_try_again_text, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                LogUtils.log(TAG, "Timer elapsed");
                VaultPreferences.getInstance(getApplicationContext())
                        .putLong("login_attempts_consumed_time", 0L);
                wrongPasswordMessage.setVisibility(View.GONE);
                lockedOut = false;
                passwordLock.setEnabled(true);
                passwordLock.setVisibility(View.VISIBLE);
                enterAccessPin.setVisibility(View.VISIBLE);
                keyboard.setEnabled(true);
                keyboard.setVisibility(View.VISIBLE);
                resetMessage.setVisibility(View.GONE);
                // The attempts are restored only when the countdown ends. Closing the screen while
                // locked keeps remainingAttempts at 0 in the process until a later countdown
                // finishes or an unlock succeeds.
                remainingAttempts = maxAttempts;
            }
        }.start();
    }

    // Handle swipe and forward to detector
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The views get the event first, and then the gesture detector's answer becomes the return
        // value.
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    // Gesture helper: detect swipe up to toggle between biometric and passcode
    private class SwipeUpListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent startMotionEvent, MotionEvent endMotionEvent, float velocityX, float velocityY) {
            // Screen y grows downward, so a positive start-minus-end difference means an upward
            // move. For example, going from y 900 to y 700 gives 200, which passes the 120
            // threshold if the vertical speed is above 200.
            if (startMotionEvent.getY() - endMotionEvent.getY() > 120.0F
                    && Math.abs(velocityY) > 200.0F) {
                // A swipe up from the fingerprint view always opens the passcode view. Going back
                // needs the same fingerprint conditions as onResume.
                if (accessVisible) {
                    showPasscodeScreen();
                } else if (passcodeVisible && !lockedOut
                        && VaultPreferences.getInstance(getApplicationContext()).
                        getBoolean("is_fingerprint_linked")
                        && CommonUtils.hasEnrolledFingerprints(WelcomeActivity.this)) {
                    showAccessScreen();
                }
                LogUtils.log(TAG, "onFling: UP");
            }
            // Returning false leaves the fling unconsumed in either case.
            return false;
        }
    }

    /**
     * With no lockout stored (value 0), the elapsed time is huge, the difference is negative, and
     * the result is clamped to 0.
     */
    private int getRemainingLockoutSeconds() {
        long consumedTime = VaultPreferences.getInstance(getApplicationContext())
                .getLong("login_attempts_consumed_time");
        int seconds = 30
                - (int) ((System.currentTimeMillis() - consumedTime) / 1000);
        return seconds <= 0 ? 0 : seconds;
    }

    private void playFailedAnimation() {
        // Input is enabled again only when the animation ends, so a miss blocks typing until the
        // shake finishes.
        Animator failedAnimator = passwordLock.getFailedAnimator();
        failedAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                passwordLock.setEnabled(true);
                if (keyboard != null) {
                    keyboard.setEnabled(true);
                }
                enteredCount = 0;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        failedAnimator.start();
    }

    /**
     * The count goes up before the range check. For digits 1,2,3,4,5,6, counts 1 to 5 fill indexes
     * 0 to 4, and count 6 fills index 5, joins "123456" and verifies it.
     */
    public void onDigitEntered(int digit) {
        enteredCount++;
        // The keypad handler already refuses taps at six digits, so this guard only catches calls
        // made from elsewhere.
        if (enteredCount > passwordLength || enteredCount <= 0) {
            return;
        }
        passwordLock.setOneCode(digit);
        if (enteredCount > 0 && enteredCount < passwordLength) {
            pinDigits[enteredCount - 1] = String.valueOf(digit);
        } else if (enteredCount == passwordLength) {
            pinDigits[passwordLength - 1] = String.valueOf(digit);
            StringBuilder passcode = new StringBuilder();
            for (int i = 0; i < passwordLength; i++) {
                passcode.append(pinDigits[i]);
            }
            verifyPasscode(passcode.toString());
        }
    }

    private void clearPasscodeInput() {
        // pinDigits is not cleared here, because each slot is written again before the next join.
        passwordLock.setClearAll(true);
        enteredCount = 0;
    }

    private void deleteLastDigit() {
        // For example, with three digits shown, index 2 is set to empty and the count drops to 2.
        // With six digits, verification has already run, so a delete does nothing.
        if (enteredCount >= passwordLength || enteredCount <= 0) {
            // Ignore extra presses beyond last index or when empty
            return;
        }
        passwordLock.setDeleteLast(true);
        pinDigits[enteredCount - 1] = "";
        enteredCount--;
        if (enteredCount < 0) {
            enteredCount = 0;
        }
    }

    /**
     * The outcome of the sign-out changes only the log line. Both paths drop the repository
     * instance and open first-time setup in a cleared task.
     */
    private void logoutAndRestart() {
        LogoutUtils logoutUtils = new LogoutUtils(this);
        logoutUtils.signOut(new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                LogUtils.log(TAG, "Successfully logged out");
                DocumentRepository.resetInstance();
                Intent intent = new Intent(WelcomeActivity.this, FTUWelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String errorMessage) {
                LogUtils.log(TAG, "Unsuccessfully logged out");
                DocumentRepository.resetInstance();
                Intent intent = new Intent(WelcomeActivity.this, FTUWelcomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Passcode button switches screens; cancel buttons act as back
            case R.id.passcode_btn:
                showPasscodeScreen();
                break;
            case R.id.passcode_cancel:
            case R.id.access_cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector also gets the events that reach this method, and the default handling
        // decides the return value.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
