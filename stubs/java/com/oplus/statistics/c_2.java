package com.oplus.statistics;

// Stands in for the device maker's SDK statistics recorder: events go to the log.

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class c_2 {
    private static final String TAG = "Statistics";
    private static a_2 config;

    /** Initialises the recorder with its configuration. */
    public static void a(Context context, a_2 configuration) {
        config = configuration;
        Log.d(TAG, "initialised for " + context.getPackageName());
    }

    /** Records one event with its optional values. */
    public static void a(Context context, String eventId, String key, Map<String, String> values) {
        Log.d(TAG, "event " + eventId + " " + key + " " + values);
    }
}
