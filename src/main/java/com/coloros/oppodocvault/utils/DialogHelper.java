/*
 * Builds and shows COUI-styled dialogs for one BaseVaultActivity: bottom option sheets, OK message
 * dialogs, a centered notice, a reusable loading dialog and a single-line name input dialog.
 * Button and key handlers live in private methods here, while ConfirmListener and
 * TextInputListener hand the user's choice back to the caller. The caller owns each loading dialog
 * and passes the instance back to show or dismiss it. The input dialog is held in fields, so each
 * showInputDialog call replaces the dialog its handlers act on.
 */
package com.coloros.oppodocvault.utils;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.repository.network.RequestManager;
import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.coui.appcompat.edittext.COUIEditText;
import com.oplus.anim.EffectiveAnimationView;

public class DialogHelper {
    private static final String TAG = DialogHelper.class.getSimpleName();
    private COUIAlertDialogBuilder inputDialogBuilder;
    /**
     * Latest dialog from showInputDialog. Its positive and cancel handlers read this field, not
     * their dialog argument.
     */
    private AlertDialog inputDialog;
    private BaseVaultActivity activity;

    /**
     * Recomputed by the input field's TextWatcher on each edit; it is true while the field holds
     * text.
     */
    private Boolean inputNotEmpty = true;

    /**
     * onConfirm comes from the OK dialogs' button or back key, and onOptionSelected comes from the
     * option button of the bottom option dialogs.
     */
    public interface ConfirmListener {
        void onConfirm();

        void onOptionSelected();
    }

    public DialogHelper(BaseVaultActivity activity) {
        this.activity = activity;
    }

    /**
     * message is passed to the builder only when showMessage is true. The option button calls
     * onOptionSelected. Cancel dismisses only when cancelDismisses is true.
     */
    public void showOptionsDialog(boolean showMessage, String message, ConfirmListener listener,
                                  int optionMessage, boolean cancelDismisses) {
        COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(activity,
                R.style.COUIAlertDialog_Bottom);
        builder.f(optionMessage, (dialog, which) -> notifyOptionSelected(listener, dialog, which))
                .e(R.string.cancel, (dialog, which) -> dismissOnCancel(cancelDismisses, dialog, which));
        if (showMessage) {
            builder.d(message);
        }
        builder.b();
        builder.c();
    }

    /**
     * A null listener makes the option button a no-op here.
     */
    private static void notifyOptionSelected(ConfirmListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onOptionSelected();
        }
    }

    private static void dismissOnCancel(boolean cancelDismisses, DialogInterface dialog, int which) {
        if (cancelDismisses) {
            dialog.dismiss();
        }
    }

    /**
     * Works like showOptionsDialog with showMessage true, and its two handlers behave like
     * notifyOptionSelected and dismissOnCancel.
     */
    public void showMessageOptionsDialog(String message, ConfirmListener listener, int optionMessage, boolean cancelDismisses){
        COUIAlertDialogBuilder coui = new COUIAlertDialogBuilder(activity,R.style.COUIAlertDialog_Bottom);
        coui.f(optionMessage, (dialog, which) -> notifyMessageOptionSelected(listener, dialog, which))
                .e(R.string.cancel, (dialog, which) -> dismissOnCancelClick(cancelDismisses, dialog, which));
        coui.d(message);
        coui.b();
        coui.c();
    }

    private static void notifyMessageOptionSelected(ConfirmListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onOptionSelected();
        }
    }

    private static void dismissOnCancelClick(boolean cancelDismisses, DialogInterface dialog, int which) {
        if (cancelDismisses) {
            dialog.dismiss();
        }
    }

    /**
     * The illegal-character text serves only as the toast message. Each TextHelper filter shows it
     * when it refuses input and returns the existing text being replaced, which cancels the edit;
     * filterEmoji does this when containsEmoji matches the typed text.
     */
    public void applyInputFilters(COUIEditText editText) {
        String illegalString = activity.getString(R.string.invalid_character) + " \\ / : * ? \" < > |";
        TextHelper.installEmojiFilter(editText, illegalString, activity);
        TextHelper.installEmojiFilterCompat(editText, illegalString, activity);
    }

    /**
     * Pass back the dialog this returned last time. null creates a new non-cancelable dialog. One
     * already showing is dismissed through dismissProgressDialog before being shown again, so one
     * instance is reused.
     */
    public AlertDialog showProgressDialog(AlertDialog progressDialog) {
        LogUtils.log(TAG, "showProgressDialog()");
        if (progressDialog == null) {
            progressDialog = new COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Rotating).b();
            progressDialog.setTitle(activity.getString(R.string.loading_txt));
            progressDialog.setCancelable(false);

            // The dialog is non-cancelable, so back can close it only through this key listener.
            progressDialog.setOnKeyListener(
                    (dialog, keyCode, event) -> onProgressKey(dialog, keyCode, event));
        } else if (progressDialog.isShowing()) {
            EffectiveAnimationView animationView = progressDialog.getWindow().findViewById(R.id.progress);
            animationView.f();
            dismissProgressDialog(progressDialog);
        }

        // Failures are swallowed. If the window has no R.id.progress view, the lookup gives null
        // and the animation call throws after show() succeeded, and the dialog is still returned.
        try {
            progressDialog.show();
            EffectiveAnimationView animationView = progressDialog.getWindow().findViewById(R.id.progress);
            animationView.b();
        } catch (Exception e) {
        }

        return progressDialog;
    }

    /**
     * Acts only on a back release that was not canceled. It then cancels every request tagged
     * "general", such as the upload request, dismisses the dialog and consumes the event; the back
     * press itself returns false.
     */
    private boolean onProgressKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && !event.isCanceled()) {
            RequestManager requestManager = RequestManager
                    .getInstance(activity.getApplicationContext());
            requestManager.cancelAll("general");
            dialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Same as showProgressDialog but with no key listener. Because the dialog is also
     * non-cancelable, back cannot interrupt the logout wait.
     */
    public AlertDialog showLogOutProgressDialog(AlertDialog progressDialog) {
        LogUtils.log(TAG, "showLogOutProgressDialog()");
        if (progressDialog == null) {
            progressDialog = new COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Rotating).b();
            progressDialog.setTitle(activity.getString(R.string.loading_txt));
            progressDialog.setCancelable(false);
        } else if (progressDialog.isShowing()) {
            EffectiveAnimationView animationView = progressDialog.getWindow().findViewById(R.id.progress);
            animationView.f();
            dismissProgressDialog(progressDialog);
        }

        try {
            progressDialog.show();
            EffectiveAnimationView animationView = progressDialog.getWindow().findViewById(R.id.progress);
            animationView.b();
        } catch (Exception e) {
        }

        return progressDialog;
    }

    /**
     * A null dialog is ignored. Exceptions from the lookup or the animation call are swallowed,
     * and one thrown before dismiss() leaves the dialog showing.
     */
    public void dismissProgressDialog(AlertDialog progressDialog) {
        LogUtils.log(TAG, "dismissProgressDialog()");
        if (progressDialog != null) {
            try {
                EffectiveAnimationView animationView = progressDialog.getWindow().findViewById(R.id.progress);
                animationView.f();
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The positive button's handler is ignoreClick, which does nothing itself, and the method
     * returns the builder rather than a dialog.
     */
    public COUIAlertDialogBuilder buildCenteredDialog(int title, int message,
                                                      int positiveButtonResId) {
        COUIAlertDialogBuilder dialogBuilder = new COUIAlertDialogBuilder(activity,
                R.style.COUIAlertDialog_Center);
        dialogBuilder.d(title).e(message).d(positiveButtonResId,
                (dialog, which) -> ignoreClick(dialog, which)).b();
        dialogBuilder.c();
        return dialogBuilder;
    }

    /**
     * Resolves both resource ids to strings, then shows the same OK dialog as showOkDialog.
     */
    public void showResourceDialog(int title, int message, ConfirmListener listener) {
        String titleString = activity.getString(title);
        String messageString = activity.getString(message);
        showOkDialog(titleString, messageString, listener);
    }

    /**
     * The OK button runs onConfirm through onOkClicked and back runs it through onOkKey, so both
     * paths reach the listener.
     */
    public void showOkDialog(String title, String message, ConfirmListener listener) {
        new COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_Bottom).c(title).d(message).d(R.string.ok_text, (dialog, which) -> onOkClicked(listener, dialog, which)).a((dialog, keyCode, event) -> onOkKey(listener, dialog, keyCode, event)).a(false).b().show();
    }

    /**
     * Back counts as confirmation: onConfirm runs once, on the key's release, and both of its
     * events are consumed. Any other key returns false.
     */
    private static boolean onOkKey(ConfirmListener listener, DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listener != null && event.getAction() == KeyEvent.ACTION_UP) {
                listener.onConfirm();
            }
            return true;
        } else {
            return false;
        }
    }

    private static void onOkClicked(ConfirmListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * Returns the created dialog, which is also kept in inputDialog. On positive click the
     * listener gets the field and the dialog and decides whether to close it; Cancel dismisses it.
     */
    public final AlertDialog showInputDialog(int titleResId, int positiveButtonResId, String defaultText, TextInputListener listener) {
        inputDialogBuilder = new COUIAlertDialogBuilder(activity, R.style.COUIAlertDialog_SingleEdit);
        inputDialogBuilder.d(titleResId);
        inputDialogBuilder.d(positiveButtonResId, (dialog, which) -> onInputPositive(listener, dialog, which));


        inputDialogBuilder.d(activity.getResources().getString(R.string.cancel), (dialog, which) -> onInputNegative(dialog, which));


        inputDialogBuilder.f(Gravity.BOTTOM);
        inputDialogBuilder.g(R.style.Animation_COUI_Dialog_AutoShowKeyboard);
        inputDialog = inputDialogBuilder.c();
        // The callers close the dialog themselves on an accepted name, so a refused one keeps it open.
        inputDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                view -> onInputPositive(listener, inputDialog, DialogInterface.BUTTON_POSITIVE));
        // The field is looked up in inputDialog's window, so this must follow the assignment
        // above.
        COUIEditText editText = inputDialog.getWindow().findViewById(R.id.inputtext);

        // A null or empty default leaves the field blank. Otherwise the text is preselected, so
        // typing replaces it.
        if (defaultText != null && !defaultText.isEmpty()) {
            editText.setText(defaultText);
            editText.selectAll();
        }
        editText.setOnClickListener(null);

        // setFilters replaces the field's whole filter array, so running it after
        // applyInputFilters would drop any filters that call put in the array.
        limitInputLength(editText);
        applyInputFilters(editText);
        editText.setOnTouchListener((view, motionEvent) -> onInputTouch(view, motionEvent));
        // Each callback recomputes inputNotEmpty, and afterTextChanged runs last and decides the
        // value. For example, deleting the only character leaves "" and false.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s == null || s.length() == 0) {
                    inputNotEmpty = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (s == null || s.length() == 0) {
                    inputNotEmpty = false;
                } else {
                    inputNotEmpty = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The one-line limit is reapplied on every edit.
                editText.setMaxLines(1);
                String text = editText.getText().toString();
                Boolean isLegal = text != null && text.length() > 0;
                inputNotEmpty = isLegal;
            }
        });
        editText.setFocusable(true);
        editText.requestFocus();
        // Asks for the keyboard to show whenever the dialog's window gets input focus.
        inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return inputDialog;
    }

    /**
     * Reads the field from the current inputDialog at click time and hands both to the listener
     * without closing anything.
     */
    private void onInputPositive(TextInputListener listener, DialogInterface dialog, int which) {
        if (inputDialog != null) {
            listener.onPositiveButtonClicked(inputDialog.getWindow().findViewById(R.id.inputtext), inputDialog);
        }
    }

    /**
     * Dismisses the current inputDialog field, not the dialog argument; a null field does nothing.
     */
    private void onInputNegative(DialogInterface dialog, int which) {
        if (inputDialog != null) {
            if (inputDialog != null) {
                inputDialog.dismiss();
            }
        }
    }

    /**
     * While a finger is down or moving, the parent is told not to intercept, so the field can
     * scroll its own text, and release hands touches back. Returning false lets the field handle
     * the event normally.
     */
    private static boolean onInputTouch(View view, MotionEvent motionEvent) {
        if (MotionEvent.ACTION_UP == motionEvent.getActionMasked()) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    /**
     * Caps input at 20 characters, so pasting 25 into an empty field keeps the first 20.
     */
    private void limitInputLength(COUIEditText editText) {
        InputFilter.LengthFilter lengthFilter = new
                InputFilter.LengthFilter(20);
        editText.setFilters(new InputFilter[]{lengthFilter});
    }

    private static void ignoreClick(DialogInterface dialog, int which) {
    }

    /**
     * Receives the input field and its dialog when the positive button is clicked.
     */
    public interface TextInputListener {
        void onPositiveButtonClicked(COUIEditText editText, AlertDialog dialog);
    }
}
