/*
 * Lets the user choose a six-digit PIN when the repository holds none, and otherwise sends them
 * straight on to the welcome screen. Keypad presses feed inputDigit and deleteLastDigit, which
 * fill enteredDigits and move inputCount. Each full entry moves the stage through setStage: a
 * first entry goes to stage 3 for confirmation. A matching confirmation reaches stage 5, which
 * saves the PIN and routes onward, while a mismatch goes to stage 4 to start over. Cancel and back
 * clear the stored auth state and return to the first-use welcome flow.
 */
package com.coloros.oppodocvault.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.preferences.NetworkPreferences;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.documentsuggestions.DocumentsSuggestionsActivity;
import com.coloros.oppodocvault.views.ftu.ui.FTUWelcomeActivity;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.coui.appcompat.lockview.COUINumericKeyboard;
import com.coui.appcompat.lockview.COUISimpleLock;

import java.util.Locale;

public class SetPinActivity extends BaseVaultActivity {
    private static final String TAG = SetPinActivity.class.getSimpleName();
    private COUISimpleLock passwordLock;
    private COUISimpleLock passwordAnimationLock;
    /**
     * Holds the last complete six-digit entry; in stage 3 it is the PIN the confirmation is
     * compared against.
     */
    private String firstPin;
    private int pinLength;
    Bundle extras;
    /**
     * Stages used here are 0 (first entry), 3 (confirm), 4 (re-enter after a mismatch) and 5 (save
     * and leave).
     */
    protected int stage;
    /**
     * One slot per digit, indexed by inputCount - 1 at the time the digit is typed.
     */
    private String[] enteredDigits;
    private String docsFromPhoneSource;
    private TextView setPinMsg, verifyFailMsg;

    /**
     * Number of digits currently shown in the lock, kept between 0 and pinLength by the keypad
     * guard and deleteLastDigit.
     */
    private int inputCount = 0;
    private AlertDialog cautionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.log(TAG, "onCreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        limitFontScale(getResources().getConfiguration());
        CommonUtils.setTransparentBars(this, true);
        // A null PIN means setup has not been done yet; otherwise this screen is skipped with no
        // transition animation.
        if (DocumentRepository.getInstance(getApplicationContext()).getPin() == null) {
            setContentView(R.layout.set_pin);
            showCautionDialog();
            TextView aadharMsg = findViewById(R.id.aadhar_msg);
            extras = getIntent().getExtras();
            if (extras != null && extras.
                    containsKey(VaultConstants.IntentExtra.EXTRA_KEY_DOCS_FROM_PHONE.getKey()))
                docsFromPhoneSource = extras.
                        getString(VaultConstants.IntentExtra.EXTRA_KEY_DOCS_FROM_PHONE.getKey());
            // Only the exact source value "Local" hides the extra message; a missing extra keeps
            // it visible.
            if (docsFromPhoneSource != null && docsFromPhoneSource.equals("Local")) {
                aadharMsg.setVisibility(View.GONE);
            }
            ImageView cancelBtn = findViewById(R.id.setpin_cancel);
            setPinMsg = findViewById(R.id.set_pin_msg);
            verifyFailMsg = findViewById(R.id.verifypin_fail_msg);
            passwordLock = findViewById(R.id.passwordinput);
            passwordAnimationLock = findViewById(R.id.passwordinput_animation);
            COUINumericKeyboard numberic = findViewById(R.id.keyboard_num);
            // Must be set before enteredDigits is sized and before any keypad press, since both
            // the listener guard and inputDigit rely on it.
            pinLength = 6;
            passwordLock.setSimpleLockType(1);
            numberic.setEnabled(true);
            numberic.setRightStyle(numberic.f);
            numberic.setType(1);
            numberic.setOnClickItemListener(new COUINumericKeyboard
                    .OnClickItemListener() {
                @Override
                public void a() {
                }

                @Override
                public void a(int i) {
                    // Presses after the sixth digit are ignored until the input is cleared by a
                    // stage change or shortened by deleting.
                    if(inputCount < pinLength) {
                        inputDigit(i);
                    }
                }

                @Override
                public void b() {
                    deleteLastDigit();
                }
            });
            enteredDigits = new String[pinLength];
            // Stage 0 has no branch in setStage, so this only resets the lock and counter.
            setStage(0);
            cancelBtn.setOnClickListener(v -> onCancelClicked(v));
        } else {
            Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
            welcomeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(welcomeIntent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * Clears the local-use flag, then defers to onBackPressed for the rest of the teardown.
     */
    private void onCancelClicked(View v) {
        VaultPreferences.getInstance(getApplicationContext()).putBoolean(
                "user_using_locally", false);
        onBackPressed();
    }

    /**
     * The back key on the dialog closes the whole activity, so the user cannot reach PIN entry
     * without waiting out the countdown and tapping OK.
     */
    private void showCautionDialog() {
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(SetPinActivity.this);
        builder.d(R.string.caution);
        builder.d(R.string.ok_text, null)
                .a(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.cancel();
                            finish();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
        builder.b(R.string.doc_vault_passcode_prompt);
        builder.a(false);

        cautionDialog = builder.b();

        // The button is looked up after show, since it is read from the shown dialog.
        if(!isFinishing()) {
            cautionDialog.show();
        }
        Button btn = cautionDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setEnabled(false);
        // Counts down 5 seconds in 1-second ticks. The label adds 1000 ms before dividing so it
        // never shows 0: with 4999 ms left it reads (5999 / 1000) = 5s, and with 999 ms left it
        // reads 1s.
        CountDownTimer timer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String text = getResources().getString(R.string.ok_text) +
                        " (" + (millisUntilFinished + 1000) / 1000 + "s)";
                btn.setText(text);
            }

            @Override
            public void onFinish() {
                btn.setText(R.string.ok_text);
                btn.setEnabled(true);
            }
        };
        timer.start();
    }

    /**
     * Digits arrive only while inputCount is below pinLength, so the counter goes from 1 to 6
     * here. For example, typing 1,2,3,4,5,6 fills slots 0 to 5 and the sixth digit joins them into
     * "123456".
     */
    public void inputDigit(int number) {
        inputCount = inputCount + 1;
        if (inputCount <= pinLength && inputCount > 0) {
            passwordLock.setOneCode(number);
            if (1 == inputCount) {
                enteredDigits[0] = String.valueOf(number);
            } else if (inputCount > 1 && inputCount < pinLength) {
                enteredDigits[inputCount-1] = String.valueOf(number);
            } else if (inputCount == pinLength) {
                // Every slot has been written during this entry by now, so leftovers from an
                // earlier attempt never leak into the joined PIN.
                enteredDigits[pinLength-1] = String.valueOf(number);
                StringBuilder pinBuilder = new StringBuilder();
                for (int i = 0; i < pinLength; i++) {
                    pinBuilder.append(enteredDigits[i]);
                }
                // Stages 0, 2 and 4 move on to confirming the PIN; stage 3 compares it with the first entry
                if(stage == 0 || stage == 4 || stage == 2) {
                    setStage(3);
                }else if(stage == 3){
                    // firstPin still holds the earlier entry at this point, because it is
                    // overwritten only after the stage change.
                    if(firstPin.equals(pinBuilder.toString())) {
                        setStage(5);
                    }else {
                        setStage(4);
                    }
                }
                // After a mismatch this stores the rejected confirmation, but the next entry in
                // stage 4 replaces it before any comparison.
                firstPin = pinBuilder.toString();
            }
        }
    }
    /**
     * Every stage change first empties the lock. Stage 3 slides the lock forward for confirmation,
     * and stage 4 slides it backward and shows the mismatch message. In both, the animation copy
     * slides out and is hidden while the real lock slides in.
     */
    protected void setStage(int newStage) {
        stage = newStage;
        clearInput();
        if(stage == 3) {
            setPinMsg.setText(R.string.verify_pin_msg);
            verifyFailMsg.setVisibility(View.GONE);
            animateViews(getScreenWidth(SetPinActivity.this), true, false, true,
                    passwordAnimationLock);
            animateViews(getScreenWidth(SetPinActivity.this), true, true, false,
                    passwordLock);
        }else if(stage == 4){
            setPinMsg.setText(R.string.set_pin_secure_msg);
            verifyFailMsg.setVisibility(View.VISIBLE);
            animateViews(getScreenWidth(SetPinActivity.this), false, false,
                    true, passwordAnimationLock);
            animateViews(getScreenWidth(SetPinActivity.this), false, true, false,
                    passwordLock);
        }else if(stage == 5) {
            proceedAfterPin();
        }

    }

    /**
     * Called only once the confirmation matched, so firstPin equals both entries.
     */
    private void proceedAfterPin() {
        // If saving returns false, a new instance of this activity is started and nothing else.
        if(!DocumentRepository.getInstance(getApplicationContext()).savePin(firstPin)){
            Intent restartIntent = new Intent(this, SetPinActivity.class);
            startActivity(restartIntent);
            finish();
            return;
        }
        // With enrolled fingerprints the user is offered fingerprint linking next; otherwise the
        // link flag is recorded as false.
        if(CommonUtils.hasEnrolledFingerprints(this)) {
            Intent fingerPrintIntent = new Intent(this, FingerPrintActivity.class);
            startActivity(fingerPrintIntent);
            finish();
        }else {
            VaultPreferences.getInstance(getApplicationContext()).putBoolean(
                    "is_fingerprint_linked",
                    false);
            Intent nextIntent = new Intent(this, LandingScreen.class);
            // Document suggestions come first only when they have not been shown yet and a network
            // token exists; in every other case the landing screen opens.
            if(!VaultPreferences.getInstance(getApplicationContext()).getBoolean(
                    "document_suggestions_shown") &&
                    NetworkPreferences.getInstance(getApplicationContext()).getBoolean(
                            "is_token_exist")) {
                nextIntent = new Intent(this, DocumentsSuggestionsActivity.class);
            }
            startActivity(nextIntent);
            finish();
        }
    }

    /**
     * Falls back to 1080 pixels when no activity is given; otherwise returns the default display's
     * current width in pixels.
     */
    public static float getScreenWidth(Activity activity) {
        if (activity == null) {
            return 1080;
        } else {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            return displaymetrics.widthPixels;
        }
    }

    /**
     * Only the display and counter are reset; enteredDigits keeps stale values, which the next
     * full entry overwrites slot by slot.
     */
    private void clearInput() {
        passwordLock.setClearAll(true);
        inputCount = 0;
    }
    /**
     * Does nothing on an empty input. Otherwise it removes the last shown digit, blanks its slot
     * and steps the counter back, so the next digit reuses that slot.
     */
    private void deleteLastDigit() {
        if(inputCount <= pinLength && inputCount > 0) {
            passwordLock.setDeleteLast(true);
            enteredDigits[inputCount-1] = "";
            inputCount = inputCount - 1;
            if(inputCount < 0){
                inputCount = 0;
            }
        }
    }

    /**
     * LTR: with slideIn the offset goes from (forward ? width : -width) to 0, otherwise from 0 to
     * (forward ? -width : width). RTL mirrors and reverses this. With width 1080, LTR true/true
     * runs 1080 to 0. hideWhenDone hides each view when its animation ends.
     */
    public static void animateViews(float width, boolean forward, boolean slideIn,
                                    boolean hideWhenDone, View... views) {
        if ((views == null) || (views.length == 0))
            return;
        // The direction comes from the default locale, not from the view's own layout direction.
        int i = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        boolean isRtl = (i == View.LAYOUT_DIRECTION_RTL);
        float startPos = 0.0F;
        float endPos = 0.0F;
        if (isRtl) {
            if (slideIn) {
                startPos = 0.0F;
            } else {
                if (forward)
                    startPos = -width;
                else
                    startPos = width;
            }
            if (slideIn) {
                if (forward)
                    endPos = width;
                else
                    endPos = -width;
            } else {
                endPos = 0.0F;
            }
        } else {
            if (slideIn) {
                if (forward)
                    startPos = width;
                else
                    startPos = -width;
            } else {
                startPos = 0.0F;
            }
            if (slideIn) {
                endPos = 0.0F;
            } else {
                if (forward)
                    endPos = -width;
                else
                    endPos = width;
            }
        }
        // Each view gets its own 500 ms horizontal-only animation with the same offsets, and null
        // entries are skipped.
        for (View s: views) {
            TranslateAnimation anim =
                    new TranslateAnimation(startPos, endPos, 0.0F, 0.0F);
            anim.setDuration(500);
            if (s != null) {
                // Made visible first so a view hidden by an earlier animation can slide in again.
                s.setVisibility(View.VISIBLE);
                if (hideWhenDone) {
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            s.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                }
                s.setAnimation(anim);
                anim.start();
            }
        }
    }

    /**
     * Drops the local-use flag, the auth data and the token flag, then returns to the welcome
     * flow and closes. An existing instance of that activity is brought to the front rather than
     * recreated.
     */
    @Override
    public void onBackPressed() {
        VaultPreferences.getInstance(getApplicationContext()).putBoolean(
                "user_using_locally", false);
        // Clearing auth data means a later visit starts from a fresh repository state rather than
        // a half-finished setup.
        DocumentRepository.getInstance(getApplicationContext()).clearAuthData();
        NetworkPreferences.getInstance(getApplicationContext()).putBoolean(
                "is_token_exist", false);
        Intent intent = new Intent(this, FTUWelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }
}
