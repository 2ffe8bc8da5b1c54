/*
 * Drives a full vault reset through the lock screen while a local DigiLocker server runs. The test
 * links an account, saves a PIN and one document, enters a wrong PIN, taps the reset message and
 * confirms. It then follows the activity the lock screen starts into the first-run screen. Last,
 * it reads the repository again to check that the document, the access token and the PIN are all
 * gone.
 */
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
        // Try-with-resources stops the server however the test ends, including when an assertion
        // fails.
        try (DigiLockerServer digiLocker = DigiLockerServer.started()) {
            DocumentRepositoryNetworkTest.link();
            DocumentRepository repository = DocumentRepository.getInstance(fresh.app);
            repository.savePin("246810");
            repository.insertDocument("Receipt", "content://receipt", "image/jpeg", true);
            WelcomeActivity lock = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // "111111" differs from the saved "246810", so this is a failed unlock before the
            // reset message is tapped.
            PinLockTest.enter(lock, "111111");
            lock.findViewById(R.id.reset_vault_message).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

            Intent[] next = new Intent[1];
            // The reset may finish later than the click, so the test polls until the lock screen
            // has started an activity. The one-element array lets the lambda pass that intent back
            // out.
            DocumentRepositoryNetworkTest.await(() -> (next[0] = shadowOf(lock).getNextStartedActivity()) != null);
            assertEquals(FTUWelcomeActivity.class.getName(), next[0].getComponent().getClassName());
            // After setup, the looper is idled so the terms dialog posted during start is showing
            // when it is read.
            Robolectric.buildActivity(FTUWelcomeActivity.class, next[0]).setup();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog terms = ShadowDialog.getLatestDialog();
            assertTrue(terms.isShowing());
            // The instance is fetched again so the checks read whatever instance exists after the
            // reset, not the reference taken before it.
            repository = DocumentRepository.getInstance(fresh.app);
            assertEquals(0, repository.countByName("Receipt"));
            assertNull(repository.getAccessToken());
            assertNull(repository.getPin());
        }
    }
}
