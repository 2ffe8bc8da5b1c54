package com.coui.appcompat.snackbar;

// Stands in for the device maker's SDK class of the same name: a material Snackbar with a
// duration in milliseconds.

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class COUISnackBar {
    private final Snackbar snackbar;

    private COUISnackBar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    /** Makes a bar showing text for durationMs below parent. */
    public static COUISnackBar a(View parent, String text, int durationMs) {
        Snackbar snackbar = Snackbar.make(parent, text, Snackbar.LENGTH_SHORT);
        snackbar.setDuration(durationMs);
        return new COUISnackBar(snackbar);
    }

    /** Adds an action button. */
    public void a(String actionText, View.OnClickListener listener) {
        snackbar.setAction(actionText, listener);
    }

    /** Shows the bar. */
    public void a() {
        snackbar.show();
    }

    /** Dismisses the bar. */
    public void b() {
        snackbar.dismiss();
    }
}
