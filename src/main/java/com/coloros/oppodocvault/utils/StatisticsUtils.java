/*
 * Hands id and keyObject as strings, with map, to c_2.a. A null context returns without reporting.
 */
package com.coloros.oppodocvault.utils;

import android.content.Context;

import com.oplus.statistics.c_2;

import java.util.Map;

/**
 * Reports statistics events.
 */

public class StatisticsUtils {

    public static void reportEvent(Context context, int id, int keyObject, Map map, boolean isExtendedEvent) {
        if (context == null) {
            return;
        }
        c_2.a(context,String.valueOf(id),String.valueOf(keyObject),map);
    }
}
