package com.coloros.oppodocvault.utils;

import android.util.Log;

import com.platform.compat.os.SystemPropertiesCompat;

public class LogUtils {

    /**
     * Every message is logged at debug level under a "[DocVault][tag]" prefix, e.g.
     * "[DocVault][CommonUtils]".
     */
    public static void log(String tag, String message) {
        // The debug property is read, but logging is not gated on its value.
        SystemPropertiesCompat.getBoolean("persist.sys.assert.panic", false);
        Log.d("[DocVault][" + tag + "]", " - " + message);
    }

  
}
