package com.coloros.oppodocvault.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tells why the storage permission is asked for; it does not ask again.
     */
    public static void showPermissionRationale(Activity activity) {
        Toast.makeText(activity, "Storage permission is needed to save documents.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens this app's page in the system settings, where a permanently denied permission can be
     * granted.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
