package com.coui.appcompat.lockview;

// Stands in for the device maker's SDK class of the same name: a PIN keypad of digit keys 1-9 and
// 0, a left key and a right (delete) key, which reports each press to its listener.

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.oppodocvault.R;

public class COUINumericKeyboard extends LinearLayout {
    /** Right key style: the right key deletes the last digit. */
    public int f = 1;

    public interface OnClickItemListener {
        /** The left key was pressed. */
        void a();

        /** A digit key was pressed. */
        void a(int number);

        /** The right (delete) key was pressed. */
        void b();
    }

    private OnClickItemListener listener;
    private TextView leftKey;
    private TextView rightKey;
    private int type;
    private boolean tactileFeedback;

    public COUINumericKeyboard(Context context) {
        this(context, null);
    }

    public COUINumericKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Rows 1 2 3 / 4 5 6 / 7 8 9 / left 0 right.
        for (int row = 0; row < 3; row++) {
            LinearLayout line = addRow();
            for (int column = 1; column <= 3; column++) {
                addDigitKey(line, row * 3 + column);
            }
        }
        LinearLayout lastLine = addRow();
        leftKey = addKey(lastLine, "");
        leftKey.setOnClickListener(v -> onKey(-1));
        addDigitKey(lastLine, 0);
        rightKey = addKey(lastLine, "");
        rightKey.setOnClickListener(v -> onKey(-2));
    }

    private LinearLayout addRow() {
        LinearLayout line = new LinearLayout(getContext());
        line.setOrientation(HORIZONTAL);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return line;
    }

    private TextView addKey(LinearLayout line, String text) {
        TextView key = new TextView(getContext());
        key.setText(text);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(24);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        key.setPadding(0, padding, 0, padding);
        line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return key;
    }

    private void addDigitKey(LinearLayout line, int digit) {
        TextView key = addKey(line, String.valueOf(digit));
        key.setOnClickListener(v -> onKey(digit));
    }

    private void onKey(int key) {
        if (!isEnabled()) {
            return;
        }
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener == null) {
            return;
        }
        if (key == -1) {
            listener.a();
        } else if (key == -2) {
            listener.b();
        } else {
            listener.a(key);
        }
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.listener = listener;
    }

    /** The keypad type; this keypad has only the numeric one. */
    public void setType(int type) {
        this.type = type;
    }

    /** With style f the right key shows its delete label; any other style leaves it blank. */
    public void setRightStyle(int style) {
        rightKey.setText(style == f ? getResources().getString(R.string.coui_standin_delete) : "");
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /** A disabled keypad greys out its keys and ignores presses. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout line = (LinearLayout) getChildAt(i);
            for (int j = 0; j < line.getChildCount(); j++) {
                line.getChildAt(j).setEnabled(enabled);
            }
        }
    }
}
