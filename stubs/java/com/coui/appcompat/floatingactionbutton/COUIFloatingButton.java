package com.coui.appcompat.floatingactionbutton;

// Stands in for the device maker's SDK class of the same name: a floating button that opens a
// menu of items above itself. A tap on the button opens or closes the menu; a tap on an item
// closes it and reports the item.

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.oppodocvault.R;

public class COUIFloatingButton extends LinearLayout {

    /** Item listener. */
    public interface b {
        /** An item was tapped; returns whether it was handled. */
        boolean a(COUIFloatingButtonItem item);
    }

    /** Button listener. */
    public interface c {
        /** The menu was opened (true) or closed (false). */
        void a(boolean open);

        /** The button was tapped; returning true keeps the menu from opening or closing. */
        boolean a();
    }

    private final LinearLayout itemContainer;
    private final TextView mainButton;
    private boolean open;
    private b actionSelectedListener;
    private c changeListener;

    public COUIFloatingButton(Context context) {
        this(context, null);
    }

    public COUIFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);

        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(VERTICAL);
        itemContainer.setGravity(Gravity.END);
        addView(itemContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mainButton = new TextView(context);
        mainButton.setBackgroundResource(R.drawable.coui_standin_fab_background);
        mainButton.setGravity(Gravity.CENTER);
        mainButton.setTextColor(0xFFFFFFFF);
        mainButton.setText(R.string.coui_standin_add);
        mainButton.setOnClickListener(v -> onMainButtonClick());
        addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void onMainButtonClick() {
        if (changeListener != null && changeListener.a()) {
            return;
        }
        setOpen(!open);
    }

    private void setOpen(boolean open) {
        if (this.open == open) {
            return;
        }
        this.open = open;
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            itemContainer.getChildAt(i).setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        }
        mainButton.setText(open ? R.string.coui_standin_close : R.string.coui_standin_add);
        if (changeListener != null) {
            changeListener.a(open);
        }
    }

    private void onItemClick(COUIFloatingButtonLabel label) {
        setOpen(false);
        if (actionSelectedListener != null) {
            actionSelectedListener.a(label.getItem());
        }
    }

    /** Adds the item at position (clamped to the list) and returns its row. */
    public COUIFloatingButtonLabel a(COUIFloatingButtonItem item, int position) {
        COUIFloatingButtonLabel label = new COUIFloatingButtonLabel(getContext());
        label.setItem(item);
        label.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        label.setOnClickListener(v -> onItemClick(label));
        itemContainer.addView(label, Math.max(0, Math.min(position, itemContainer.getChildCount())));
        return label;
    }

    /** Like a(item, position), but first removes an item with the same id. */
    public COUIFloatingButtonLabel b(COUIFloatingButtonItem item, int position) {
        for (int i = 0; i < itemContainer.getChildCount(); i++) {
            COUIFloatingButtonLabel label = (COUIFloatingButtonLabel) itemContainer.getChildAt(i);
            if (label.getItem().getFloatingButtonItemLocation() == item.getFloatingButtonItemLocation()) {
                itemContainer.removeViewAt(i);
                break;
            }
        }
        return a(item, position);
    }

    /** Closes the menu. */
    public void c() {
        setOpen(false);
    }

    /** Whether the menu is open. */
    public boolean d() {
        return open;
    }

    public void setOnActionSelectedListener(b listener) {
        actionSelectedListener = listener;
    }

    public void setOnChangeListener(c listener) {
        changeListener = listener;
    }
}
