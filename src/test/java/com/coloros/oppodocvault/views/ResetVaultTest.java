package com.coloros.oppodocvault.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.coloros.oppodocvault.DigiLockerServer;
import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest;
import com.coloros.oppodocvault.views.ftu.ui.FTUWelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Resetting the vault from the lock screen wipes it and starts over at the first-run screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetVaultTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void resetEndsOnTheFirstRunScreenWithNothingLeft() throws Exception {
        try (DigiLockerServer digiLocker = DigiLockerServer.started()) {
            DocumentRepositoryNetworkTest.link();
            resetFromTheLockScreen();
        }
    }

    private void resetFromTheLockScreen() throws InterruptedException {
        DocumentRepository repository = DocumentRepository.getInstance(fresh.app);
        repository.savePin("246810");
        repository.insertDocument("Receipt", "content://receipt", "image/jpeg", true);
        WelcomeActivity lock = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (char digit : "111111".toCharArray()) {
            lock.onDigitEntered(digit - '0');
        }
        shadowOf(Looper.getMainLooper()).idle();
        lock.findViewById(R.id.reset_vault_message).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(lock).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertEquals(FTUWelcomeActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(FTUWelcomeActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        repository = DocumentRepository.getInstance(fresh.app);
        assertEquals(0, repository.countByCategory("Receipt"));
        assertNull(repository.getAccessToken());
        assertNull(repository.getPin());
    }
}
