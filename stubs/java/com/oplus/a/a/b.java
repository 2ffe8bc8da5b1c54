package com.oplus.a.a;

// Stands in for the device maker's SDK feature query: a feature is on when the global setting of
// that name is 1.

import android.content.ContentResolver;
import android.provider.Settings;

public class b {

    public static boolean a(ContentResolver resolver, String key) {
        return Settings.Global.getInt(resolver, key, 0) == 1;
    }
}
