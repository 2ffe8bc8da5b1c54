/*
 * Closes the LandingScreen it was built with, finishing it and removing its task, when the
 * FINISH_LANDING_SCREEN broadcast arrives. The reference is then cleared, so later broadcasts do
 * nothing.
 */
package com.coloros.oppodocvault.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.coloros.oppodocvault.views.landingscreen.LandingScreen;

public class RemoveTaskReceiver extends BroadcastReceiver {

    private Context activity;

    public RemoveTaskReceiver(Context activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if ("com.coloros.oppodocvault.FINISH_LANDING_SCREEN".equals(intent.getAction())) {

            // Also false once the field is null, which keeps a second broadcast from acting.
            if (activity instanceof LandingScreen) {

                ((LandingScreen) activity).finishAndRemoveTask();
                activity = null;
            }
        }
    }
}
