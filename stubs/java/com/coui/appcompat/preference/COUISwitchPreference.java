package com.coui.appcompat.preference;

// Stands in for the device maker's SDK class of the same name: a SwitchPreferenceCompat whose
// members the app calls by their shrunk names. Each one delegates to the androidx member.

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreferenceCompat;

public class COUISwitchPreference extends SwitchPreferenceCompat {

    public COUISwitchPreference(Context context) {
        super(context);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** setOnPreferenceChangeListener */
    public void a(OnPreferenceChangeListener listener) {
        setOnPreferenceChangeListener(listener);
    }

    /** isChecked */
    public boolean b() {
        return isChecked();
    }

    /** setChecked */
    public void e(boolean checked) {
        setChecked(checked);
    }

    /** setEnabled */
    public void a(boolean enabled) {
        setEnabled(enabled);
    }
}
