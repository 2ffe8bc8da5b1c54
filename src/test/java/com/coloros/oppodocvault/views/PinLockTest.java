package com.coloros.oppodocvault.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coloros.oppodocvault.views.viewdocument.ViewDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The vault's PIN: set once with a confirming second entry, then asked for to unlock, also before
 * a document opened from outside the app (the zero page).
 */
@RunWith(RobolectricTestRunner.class)
public class PinLockTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void aZeroPageLaunchOpensTheCallersDocumentOnlyAfterUnlock() {
        DocumentRepository.getInstance(fresh.app).savePin("246810");
        String nameKey = VaultConstants.IntentExtra.EXTRA_DOCUMENT_NAME.getKey();
        Intent caller = new Intent(fresh.app, WelcomeActivity.class)
                .putExtra("isFromZeroPage", true).putExtra(nameKey, "Driving License");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, caller).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        enter(activity, "246810");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewDocument.class.getName(), opened.getComponent().getClassName());
        assertEquals("Driving License", opened.getStringExtra(nameKey));
    }

    @Test
    public void pinIsSavedOnlyWhenTheSecondEntryMatches() {
        SetPinActivity activity = Robolectric.buildActivity(SetPinActivity.class).setup().get();
        enter(activity, "135790");
        enter(activity, "000000");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verifypin_fail_msg).getVisibility());
        assertNull(DocumentRepository.getInstance(fresh.app).getPin());

        enter(activity, "246810");
        enter(activity, "246810");
        assertEquals("246810", DocumentRepository.getInstance(fresh.app).getPin());
        assertEquals(LandingScreen.class.getName(), nextActivity(activity));
    }

    @Test
    public void wrongPinIsRefusedAndTheRightOneUnlocks() {
        DocumentRepository.getInstance(fresh.app).savePin("246810");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        enter(activity, "111111");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reset_vault_message).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        enter(activity, "246810");
        assertEquals(LandingScreen.class.getName(), nextActivity(activity));
    }

    private static void enter(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            if (activity instanceof SetPinActivity) {
                ((SetPinActivity) activity).inputDigit(digit - '0');
            } else {
                ((WelcomeActivity) activity).onDigitEntered(digit - '0');
            }
        }
    }

    private static String nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
