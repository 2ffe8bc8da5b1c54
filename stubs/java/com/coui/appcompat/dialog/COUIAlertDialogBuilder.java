/*
 * Reads the theme's layout and gravity once at construction, so a later gravity call replaces the
 * theme's value. Building uses the theme layout only when no view was set through this builder,
 * and a gravity or animation value of zero leaves the window's own setting as it is. The window is
 * changed only after the dialog is created, and the showing variant builds the same way before it
 * shows the dialog.
 */
package com.coui.appcompat.dialog;

// Stands in for the device maker's SDK class of the same name: an AlertDialog.Builder whose
// shrunk-name setters return this builder. A dialog theme may name a layout (couiDialogLayout)
// shown as the dialog's view and a window gravity (couiDialogGravity).

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.coloros.oppodocvault.R;

public class COUIAlertDialogBuilder extends AlertDialog.Builder {
    private int layoutRes;
    private boolean hasView;
    private int gravity;
    private int windowAnimations;

    public COUIAlertDialogBuilder(Context context) {
        super(context);
        readTheme();
    }

    public COUIAlertDialogBuilder(Context context, int theme) {
        super(context, theme);
        readTheme();
    }

    private void readTheme() {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(R.attr.couiDialogLayout, value, true)) {
            layoutRes = value.resourceId;
        }
        if (getContext().getTheme().resolveAttribute(R.attr.couiDialogGravity, value, true)) {
            gravity = value.data;
        }
    }

    /** setTitle */
    public COUIAlertDialogBuilder d(int titleId) {
        setTitle(titleId);
        return this;
    }

    /** setTitle */
    public COUIAlertDialogBuilder c(CharSequence title) {
        setTitle(title);
        return this;
    }

    /** setMessage */
    public COUIAlertDialogBuilder e(int messageId) {
        setMessage(messageId);
        return this;
    }

    /** setMessage */
    public COUIAlertDialogBuilder b(int messageId) {
        setMessage(messageId);
        return this;
    }

    /** setMessage */
    public COUIAlertDialogBuilder d(CharSequence message) {
        setMessage(message);
        return this;
    }

    /** setPositiveButton */
    public COUIAlertDialogBuilder d(int textId, DialogInterface.OnClickListener listener) {
        setPositiveButton(textId, listener);
        return this;
    }

    /** setNegativeButton */
    public COUIAlertDialogBuilder e(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(textId, listener);
        return this;
    }

    /** setNegativeButton */
    public COUIAlertDialogBuilder b(int textId, DialogInterface.OnClickListener listener) {
        setNegativeButton(textId, listener);
        return this;
    }

    /** setNegativeButton */
    public COUIAlertDialogBuilder d(CharSequence text, DialogInterface.OnClickListener listener) {
        setNegativeButton(text, listener);
        return this;
    }

    /** setNeutralButton */
    public COUIAlertDialogBuilder f(int textId, DialogInterface.OnClickListener listener) {
        setNeutralButton(textId, listener);
        return this;
    }

    /** setOnKeyListener */
    public COUIAlertDialogBuilder a(DialogInterface.OnKeyListener listener) {
        setOnKeyListener(listener);
        return this;
    }

    /** setCancelable */
    public COUIAlertDialogBuilder a(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /** setView */
    public COUIAlertDialogBuilder b(View view) {
        setView(view);
        hasView = true;
        return this;
    }

    /** Gravity of the dialog's window, e.g. Gravity.BOTTOM. */
    public COUIAlertDialogBuilder f(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Window animation style of the dialog. */
    public COUIAlertDialogBuilder g(int animationStyle) {
        windowAnimations = animationStyle;
        return this;
    }

    /** create */
    public AlertDialog b() {
        if (!hasView && layoutRes != 0) {
            setView(LayoutInflater.from(getContext()).inflate(layoutRes, null));
        }
        AlertDialog dialog = create();
        if (gravity != 0) {
            dialog.getWindow().setGravity(gravity);
        }
        if (windowAnimations != 0) {
            dialog.getWindow().setWindowAnimations(windowAnimations);
        }
        return dialog;
    }

    /** create and show */
    public AlertDialog c() {
        AlertDialog dialog = b();
        dialog.show();
        return dialog;
    }
}
