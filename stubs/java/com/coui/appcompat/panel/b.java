package com.coui.appcompat.panel;

// Stands in for the device maker's SDK bottom panel dialog: a material BottomSheetDialog that
// shows its content under a drag handle and opens fully expanded.

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.coloros.oppodocvault.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class b extends BottomSheetDialog {
    private final Container container;
    private final Behavior behavior;

    public b(Context context, int theme) {
        super(context, theme);
        container = new Container(getContext());
        behavior = new Behavior(getBehavior());
        // Expanded, so content taller than the peek height shows in full, buttons included.
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void setContentView(View view) {
        container.setContent(view);
        super.setContentView(container);
    }

    /** The sheet's behaviour. */
    public Behavior f() {
        return behavior;
    }

    /** The layout holding the drag handle and the content. */
    public Container d() {
        return container;
    }

    /** The panel's behaviour, as the app reaches it. */
    public static class Behavior {
        private final BottomSheetBehavior<?> sheetBehavior;

        Behavior(BottomSheetBehavior<?> sheetBehavior) {
            this.sheetBehavior = sheetBehavior;
        }

        /** Whether the sheet can be dragged. */
        public void d(boolean draggable) {
            sheetBehavior.setDraggable(draggable);
        }
    }

    /** A drag handle above the content. */
    public static class Container extends LinearLayout {
        private final View dragView;

        Container(Context context) {
            super(context);
            setOrientation(VERTICAL);
            dragView = new View(context);
            dragView.setBackgroundResource(R.drawable.coui_standin_drag_handle);
            int margin = (int) (8 * getResources().getDisplayMetrics().density);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = margin;
            params.bottomMargin = margin;
            addView(dragView, params);
        }

        void setContent(View content) {
            while (getChildCount() > 1) {
                removeViewAt(1);
            }
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        public View getDragView() {
            return dragView;
        }
    }
}
