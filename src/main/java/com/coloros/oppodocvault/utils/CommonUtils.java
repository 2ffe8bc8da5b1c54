/*
 * Collects stateless static helpers for activities and views: styling the system bars, telling
 * built-in list filters and titles from user-made ones, choosing an unused default document name
 * through the repository, checking fingerprint enrollment, giving a short vibration and reading
 * theme colors. The screen-off receiver helpers work as a pair. The instance that
 * registerScreenLockReceiver returns must be kept and later passed, with the same context, to
 * unregisterScreenLockReceiver.
 */
package com.coloros.oppodocvault.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.receivers.ScreenLockReceiver;
import com.coloros.oppodocvault.repository.DocumentRepository;

/**
 * A Utils class for utility methods.
 */

public class CommonUtils {

    private static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * When hidden is true, the flags are first replaced by LAYOUT_FULLSCREEN alone, and the read
     * that follows carries that flag into the final value. With hidden false, the current flags
     * are kept. Either way the light-bar flags are then cleared or set, and the status bar is made
     * transparent.
     */
    public static void setTransparentBars(Activity activity, boolean hidden) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        if (hidden) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        int systemUiVisibility = decorView.getSystemUiVisibility();
        // If the a_2.a check returns true, both light flags are cleared. Otherwise API 23 and
        // later set the light status bar flag, and older releases set only the light navigation
        // bar flag.
        decorView.setSystemUiVisibility(
                com.coui.appcompat.c.a_2.a(activity)
                        ? (systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                        : Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                        ? systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        : systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR); // M = 23
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(activity.getResources().getColor(R.color.color_navigation_bar_color));
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * Compares against fixed English names, case-sensitively. Null or empty gives false, the four
     * built-in names give false, and any other text, such as "Work", gives true.
     */
    public static boolean isCustomFilter(String filterName) {
        if (TextUtils.isEmpty(filterName)) {
            return false;
        }
        switch (filterName) {
            case "All":
            case "Recommended":
            case "Ready to Download":
            case "Favorites":
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * Tries "<text_doc_name> 1", "<text_doc_name> 2", and so on, and returns the first name whose
     * countByName is 0. For example, it returns "... 3" when 1 and 2 are taken. This costs one
     * repository query per taken name.
     */
    public static String createNewDocumentName(Context context) {
        String prefix = context.getString(R.string.text_doc_name) + " ";
        int i = 1;
        while (true) {
            int result = DocumentRepository.getInstance(context).countByName(prefix + i);
            if (result > 0) {
                i++;
            } else {
                break;
            }
        }
        return prefix + i;
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        androidx.core.hardware.fingerprint.FingerprintManagerCompat fingerprintManager = androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context);
        // The compat wrapper is created on each call, and nothing is cached between calls.
        return fingerprintManager.hasEnrolledFingerprints();
    }


    public static void vibrate(Context context) {
        LogUtils.log(TAG, "vibrating");
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Both branches vibrate for 500 ms. API 26 and later use a one-shot effect at the default
        // amplitude, while older releases use the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // O = 26
            vib.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vib.vibrate(500);
        }
    }

    public static ScreenLockReceiver registerScreenLockReceiver(Context context) {
        // Only ACTION_SCREEN_OFF is matched. Each call registers a fresh receiver, so two calls
        // without unregistering leave two receivers active.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        ScreenLockReceiver screenLockReceiver = new ScreenLockReceiver();
        context.registerReceiver(screenLockReceiver, intentFilter);
        LogUtils.log(TAG, "LockReceiver : " + screenLockReceiver + " registered");
        return screenLockReceiver;
    }

    public static void unregisterScreenLockReceiver(Context context,
            ScreenLockReceiver screenLockReceiver) {
        // A null receiver is ignored, as when registration never happened. A receiver not
        // registered on this context would make unregisterReceiver throw.
        if (screenLockReceiver != null) {
            LogUtils.log(TAG, "LockReceiver : " + screenLockReceiver + " Unregistered");
            context.unregisterReceiver(screenLockReceiver);
        }
    }

    public static boolean isCustomTitle(Context context, String currentTitle) {
        // Unlike isCustomFilter, this compares against localized string resources. A null title
        // matches none of them and counts as custom.
        return !context.getString(R.string.all_title).equals(currentTitle)
                && !context.getString(R.string.ready_to_download_title).equals(currentTitle)
                && !context.getString(R.string.recommended_text).equals(currentTitle)
                && !context.getString(R.string.favorites_text).equals(currentTitle);
    }

    /**
     * Always true; there is no condition to evaluate.
     */
    public static boolean isAvailable() {
        return true;
    }

    public static boolean isRealMeDevice() {
        // Matches the fixed brand string case-insensitively against either Build.BRAND or
        // Build.MANUFACTURER, and logs the result on every call.
        boolean isRealMe = "realme".equalsIgnoreCase(Build.BRAND)
                || "realme".equalsIgnoreCase(Build.MANUFACTURER);
        LogUtils.log(TAG, "isRealMe : " + isRealMe);
        return isRealMe;
    }

    public static int getThemeColor(Context context, int attribute, int defColor) {
        int[] attrs = {attribute};
        // Resolves the single attribute through the current theme. getColor at index 0 returns
        // defColor when the theme does not define it, and the array is recycled before returning.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs);
        int value = typedArray.getColor(0, defColor);
        typedArray.recycle();
        return value;
    }
}
