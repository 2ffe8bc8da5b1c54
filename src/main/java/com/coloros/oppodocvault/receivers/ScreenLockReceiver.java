/*
 * Locks the vault when the screen turns off. It always sets should_lock_vault, then, if a PIN is
 * stored and the app's task is on top, clears that flag and brings WelcomeActivity forward with
 * the lock extra.
 */
package com.coloros.oppodocvault.receivers;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.WelcomeActivity;

import java.util.List;

public class ScreenLockReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = ScreenLockReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {

            LogUtils.log(LOG_TAG, "Screen off : Locking Vault");
            VaultPreferences.getInstance(context.getApplicationContext()).putBoolean("should_lock_vault", true);
            // A null or empty PIN means no lock is set, so only the flag is left true.
            String pin = VaultPreferences.getInstance(context.getApplicationContext()).getString("pin");

            if (pin != null && !pin.equals("")) {

                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                int id = 0;
                // id ends as the taskId of the last app task; with tasks 12 and 15 it is 15, and
                // with none it stays 0.
                for (ActivityManager.AppTask appTask : activityManager.getAppTasks()) {
                    id = appTask.getTaskInfo().taskId;
                }
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                int topTaskID = runningTaskInfos.get(0).taskId;

                // With top task 15 and id 15 the welcome screen opens at once; with any other top
                // task the flag stays true.
                if (!activityManager.getAppTasks().isEmpty() && topTaskID == id) {
                    VaultPreferences.getInstance(context).putBoolean("should_lock_vault", false);
                    Intent welcomeIntent = new Intent(context.getApplicationContext(), WelcomeActivity.class);
                    welcomeIntent.putExtra(VaultConstants.IntentExtra.EXTRA_SHOULD_LOCK.getKey(), true);
                    // REORDER_TO_FRONT moves an existing WelcomeActivity forward instead of adding
                    // another, and SINGLE_TOP reuses it if already on top.
                    welcomeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(welcomeIntent);
                }
            }
        }
    }
}
