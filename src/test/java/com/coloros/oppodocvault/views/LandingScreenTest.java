package com.coloros.oppodocvault.views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void homeScreenListsTheVaultsDocumentsBySection() throws Exception {
        VaultPreferences.getInstance(fresh.app).putBoolean("IsFirstTimeLaunch", true);
        DocumentRepository.getInstance(fresh.app).insertDocument("Passport", "/local/passport", "image/jpeg", true);

        LandingScreen screen = Robolectric.buildActivity(LandingScreen.class).setup().get();
        // The sections fill in as Room's queries answer on their own thread.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 300 && !texts.contains("Passport"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            texts.clear();
            collectTexts(screen.getWindow().getDecorView(), texts);
        }
        assertTrue(texts.toString(), texts.contains("Favorites"));
        assertTrue(texts.toString(), texts.contains("All (1)"));
        assertTrue(texts.toString(), texts.contains("Passport"));
        // The empty Favorites section offers its add control, with its word.
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.label_add_favourites)));
    }

    public static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
