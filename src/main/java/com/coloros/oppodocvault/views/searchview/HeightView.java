/*
 * Wraps a possibly null View so its height can be read and written as a property; a null view
 * reads as 0 and ignores writes.
 */
package com.coloros.oppodocvault.views.searchview;

import android.view.View;
import android.view.ViewGroup;

public class HeightView {
    private View mView;

    public HeightView(View view) {
        this.mView = view;
    }

    public int getHeight() {
        return this.mView != null ? this.mView.getHeight() : 0;
    }

    /**
     * This writes the layout height, while getHeight reads the laid-out height, so the two can
     * differ until the next layout pass.
     */
    public void setHeight(int height) {
        if (this.mView != null) {
            ViewGroup.LayoutParams layoutParams = this.mView.getLayoutParams();
            layoutParams.height = height;
            this.mView.setLayoutParams(layoutParams);
        }
    }
}
