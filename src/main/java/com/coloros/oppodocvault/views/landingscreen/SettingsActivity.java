package com.coloros.oppodocvault.views.landingscreen;

import android.os.Bundle;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.utils.CommonUtils;

/**
 * Hosts SettingsFragment, opened from the landing screen's menu. The fragment brings its own
 * toolbar (its layout comes from the AppTheme.Settings theme), whose back arrow finishes this
 * activity.
 */
public class SettingsActivity extends BaseVaultActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limitFontScale(getResources().getConfiguration());
        // The fragment's app bar starts with a status bar spacer, so the layout reaches under the
        // status bar.
        CommonUtils.setTransparentBars(this, true);
        setContentView(R.layout.activity_settings);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }
}
