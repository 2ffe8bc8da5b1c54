/*
 * Base activity for vault screens that gates the device, hides window content from capture and
 * re-locks the vault. onCreate finishes early on devices without either support flag, before the
 * secure flag is set. onPause records a time in a static field shared by every subclass, and
 * onStart of the next shown screen compares against it. If a PIN is stored and either the stored
 * lock flag is set or more than 30 minutes have passed, onStart brings WelcomeActivity to the
 * front. Helpers clamp font scale, attach a toolbar and build a status-bar-sized view.
 */
package com.coloros.oppodocvault.application;

import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_SHOULD_LOCK;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.utils.DisplayUtils;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.views.WelcomeActivity;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.oplus.a.a.b;

public class BaseVaultActivity extends AppCompatActivity {

    private static final String TAG = BaseVaultActivity.class.getSimpleName();
    /**
     * Zero means no screen has paused yet, so the timeout check in onStart is skipped on first
     * launch.
     */
    private static long lastActiveTime = 0L;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //FeatureOption
        boolean docvault_support_q = getApplicationContext().getPackageManager()
                .hasSystemFeature("oppo.docvault.support");
        boolean docvault_support_r = (b.a(getApplicationContext().getContentResolver(), "com.os.docvault_support"));
        LogUtils.log(TAG, "FeatureQ: " + docvault_support_q + " FeatureR:" + docvault_support_r);
        if (!docvault_support_q && !docvault_support_r) {
            Toast.makeText(this, "DocVault not supported in this device.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // FLAG_SECURE keeps this window out of screenshots and out of displays that are not
        // secure.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        LogUtils.log(TAG, "onCreate");
    }


    /**
     * Only scales above 1 are changed, for example 1.3 becomes 1, and scaledDensity then equals
     * density, so text stops growing with the system font setting.
     */
    public void limitFontScale(Configuration configuration) {

        if (configuration.fontScale > 1) {
            configuration.fontScale = 1f;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStart() {
        // 1800000 ms is 30 minutes; for example, a pause at time T followed by a start at T plus
        // 31 minutes counts as timed out.
        long currentTime = System.currentTimeMillis();
        String pin = VaultPreferences.getInstance(getApplicationContext()).getString("pin");
        boolean should_lock_vault = VaultPreferences.getInstance(getApplicationContext()).getBoolean("should_lock_vault");
        boolean timedOut = (lastActiveTime > 0) && ((currentTime - lastActiveTime) > 1800000);
        // An empty or absent PIN means no lock is configured, so nothing is launched.
        if (pin != null && !pin.equals("")) {
            if (should_lock_vault || timedOut) {
                LogUtils.log(TAG, "Timer elapsed or screen turned off. Vault Locked.");
                // The flag is cleared before launching so the next onStart does not lock again
                // unless it is set anew.
                VaultPreferences.getInstance(getApplicationContext()).putBoolean("should_lock_vault", false);
                Intent viewIntent = new Intent(this, WelcomeActivity.class);
                // The extra carries the flag value, so it is true for a flag-driven lock and false
                // for a timeout-only lock.
                viewIntent.putExtra(EXTRA_SHOULD_LOCK.getKey(), should_lock_vault);
                // SINGLE_TOP and REORDER_TO_FRONT reuse an existing WelcomeActivity instead of
                // stacking a new one.
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(viewIntent);
            }
        }

        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every subclass writes this same static field, so the timeout measures time since any
        // vault screen last paused.
        lastActiveTime = System.currentTimeMillis();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is routed to back navigation, and the item still goes on to the superclass handler.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    public void setupToolbar(COUIToolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    /**
     * The view is sized to the status bar height and stretches its drawable with FIT_XY; the
     * caller must add it to a layout.
     */
    public View createStatusBarView() {
        final int statusBarHeight = DisplayUtils.getStatusBarHeight(getBaseContext());
        ImageView statusBarView = new ImageView(getBaseContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
        statusBarView.setBackground(ContextCompat.getDrawable(this, R.drawable.color_statusbar_bg));
        statusBarView.setScaleType(ImageView.ScaleType.FIT_XY);
        statusBarView.setLayoutParams(params);
        return statusBarView;
    }

}
