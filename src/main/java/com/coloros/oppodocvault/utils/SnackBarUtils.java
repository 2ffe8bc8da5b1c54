/*
 * Shows snack bars over the content view of the Activity given as context and keeps the latest one
 * so dismissSnackBar can act on it. An optional action button reports taps through ActionListener.
 */
package com.coloros.oppodocvault.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.coloros.oppodocvault.R;
import com.coui.appcompat.snackbar.COUISnackBar;

public class SnackBarUtils {

    private Context context;
    private COUISnackBar snackBar;
    /**
     * Must be set before the action is tapped, because onClick calls it with no null check.
     */
    private ActionListener actionListener;

    public interface ActionListener {
        void onActionClick();
    }

    public SnackBarUtils(Context context) {
        this.context = context;
        snackBar = null;
    }

    public void showSnackBar(String message, String actionText) {
        // The context must be an Activity, or the cast throws.
        snackBar = COUISnackBar.a(((Activity)context).getWindow().getDecorView()
                        .findViewById(android.R.id.content), message, 2000);
        // A null or empty actionText shows the snack bar with no action.
        if (actionText != null && !actionText.equals("")) {
            snackBar.a(actionText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onActionClick();
                }
            });
        }
        snackBar.a();
    }

    public void showDownloadSuccess() {
        snackBar = COUISnackBar.a(((Activity)context).getWindow().getDecorView()
                        .findViewById(android.R.id.content), context.getResources().getString(R.string.successfully_downloaded), 1500);
        snackBar.a();
    }

    public void dismissSnackBar() {
        // Only the most recently shown snack bar is dismissed, since each show overwrites the
        // field; before any show the field is null.
        if (snackBar != null) {
            snackBar.b();
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
