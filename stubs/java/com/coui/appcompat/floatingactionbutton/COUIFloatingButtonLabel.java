package com.coui.appcompat.floatingactionbutton;

// Stands in for the device maker's SDK class of the same name: the row the floating button shows
// for one item, its label text beside its icon.

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.oppodocvault.R;

public class COUIFloatingButtonLabel extends LinearLayout {
    private final TextView label;
    private final ImageView icon;
    private COUIFloatingButtonItem item;

    public COUIFloatingButtonLabel(Context context) {
        this(context, null);
    }

    public COUIFloatingButtonLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        label = new TextView(context);
        label.setBackgroundResource(R.drawable.coui_standin_label_background);
        label.setTextColor(0xFF202020);
        label.setPadding(2 * padding, padding / 2, 2 * padding, padding / 2);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        icon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(5 * padding, 5 * padding);
        iconParams.leftMargin = padding;
        addView(icon, iconParams);
    }

    void setItem(COUIFloatingButtonItem item) {
        this.item = item;
        label.setText(item.getLabelRes());
        icon.setImageResource(item.getIconRes());
    }

    COUIFloatingButtonItem getItem() {
        return item;
    }
}
