package com.coloros.oppodocvault.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.views.ftu.ui.FTUWelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    private Activity launch(boolean deviceHasFeature) {
        Application app = fresh.app;
        shadowOf(app.getPackageManager()).setSystemFeature("oppo.docvault.support", deviceHasFeature);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FTUWelcomeActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(FTUWelcomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherShowsTheFirstRunScreenWithTheTermsOnTop() {
        Activity activity = launch(true);

        assertFalse(activity.isFinishing());
        TextView pageText = activity.findViewById(R.id.viewPagerTextView);
        assertEquals(activity.getResources().getStringArray(R.array.ftu_viewpager_array)[0], pageText.getText());
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
    }

    @Test
    public void deviceWithoutTheFeatureClosesTheApp() {
        assertTrue(launch(false).isFinishing());
    }
}
