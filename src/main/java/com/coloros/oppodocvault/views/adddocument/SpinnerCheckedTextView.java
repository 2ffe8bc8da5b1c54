/*
 * Checkable text view that adds state_checked to its drawable state while checked, so state-list
 * drawables and colours on it follow the checked flag.
 */
package com.coloros.oppodocvault.views.adddocument;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that reflects a checked state in its drawable state.
 */
public class SpinnerCheckedTextView extends AppCompatTextView implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public SpinnerCheckedTextView(final Context context) {
        super(context);
    }

    public SpinnerCheckedTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerCheckedTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(final boolean checked) {
        // Refreshes the drawable state only on a real change, so repeating the same value does no
        // work.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    /**
     * When checked, asks the parent for one extra slot and merges state_checked into it; unchecked
     * views return the base state unchanged.
     */
    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        final int[] drawableState;
        if (checked) {
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, CHECKED_STATE);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }
}
