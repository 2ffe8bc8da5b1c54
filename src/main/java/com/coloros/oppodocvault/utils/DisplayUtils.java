package com.coloros.oppodocvault.utils;

import android.content.Context;

import com.coloros.oppodocvault.views.landingscreen.BaseToolbarFragment;

public class DisplayUtils {

    /**
     * The status bar height in px, or 0 when the platform has no such dimension. The lookup is
     * the one BaseToolbarFragment uses for its own status bar spacer.
     */
    public static int getStatusBarHeight(Context context) {
        return BaseToolbarFragment.getStatusBarHeight(context);
    }
}
