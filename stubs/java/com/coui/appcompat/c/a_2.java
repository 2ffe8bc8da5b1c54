package com.coui.appcompat.c;

// Stands in for the device maker's SDK class of the same name: tells whether dark mode is on.

import android.content.Context;
import android.content.res.Configuration;

public class a_2 {

    /** Whether the current configuration is in night (dark) mode. */
    public static boolean a(Context context) {
        int uiMode = context.getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
