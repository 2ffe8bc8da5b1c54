package com.coui.appcompat.button;

// Stands in for the device maker's SDK class of the same name: a plain AppCompat button.

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class COUIButton extends AppCompatButton {

    public COUIButton(Context context) {
        super(context);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
