/*
 * Wraps a possibly null View so its top padding can be read and written on its own; a null view
 * reads as 0 and ignores writes.
 */
package com.coloros.oppodocvault.views.searchview;

import android.view.View;

public class PaddingView {
    private View view;

    public PaddingView(View view) {
        this.view = view;
    }

    public int getPaddingTop() {
        return this.view != null ? this.view.getPaddingTop() : 0;
    }

    public void setPaddingTop(int paddingTop) {
        if (this.view != null) {
            // Left, right and bottom are read back first so that only the top padding changes.
            this.view.setPadding(this.view.getPaddingLeft(), paddingTop, this.view.getPaddingRight(), this.view.getPaddingBottom());
        }
    }
}
