/*
 * Applies one top margin to a group of views held through weak references, so registering a view
 * does not keep it from being garbage collected. addView creates the list on first use and returns
 * the helper so calls can be chained. setTopMargin writes the margin to every view that is still
 * alive. getTopMargin reports the margin of the first live view only, so it gives a true picture
 * only when the group shares one value. A view whose layout params are not MarginLayoutParams is
 * skipped on write and reads as 0.
 */
package com.coloros.oppodocvault.views.searchview;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TopMarginHelper {
    private List<WeakReference<View>> views;

    public TopMarginHelper addView(View view) {
        ensureViewList();
        this.views.add(new WeakReference<>(view));
        return this;
    }

    private void ensureViewList() {
        if (this.views == null) {
            this.views = new ArrayList<>();
        }
    }

    private static void applyTopMargin(View view, int margin) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.topMargin = margin;
            // The params are set again so the view requests a new layout; changing topMargin alone
            // would not trigger one.
            view.setLayoutParams(marginLayoutParams);
        }
    }

    public static int readTopMargin(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        return layoutParams instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) layoutParams).topMargin : 0;
    }

    /**
     * Returns the name that matches the getTopMargin and setTopMargin pair.
     */
    public static String getPropertyName() {
        return "topMargin";
    }

    public void setTopMargin(int margin) {
        if (this.views != null && !this.views.isEmpty()) {
            for (WeakReference<View> weakReference : this.views) {
                // Views that have been collected are skipped, and their dead references stay in
                // the list.
                if (weakReference != null && weakReference.get() != null) {
                    applyTopMargin(weakReference.get(), margin);
                }
            }
        }
    }

    /**
     * Returns 0 when no views were added, when all of them have been collected, or when the first
     * live view has no margin params.
     */
    public int getTopMargin() {
        if (this.views != null && !this.views.isEmpty()) {
            for (WeakReference<View> weakReference : this.views) {
                if (weakReference != null && weakReference.get() != null) {
                    return readTopMargin(weakReference.get());
                }
            }
        }
        return 0;
    }
}
