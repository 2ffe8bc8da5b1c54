/*
 * Tests DialogHelper on a real BaseVaultActivity. Text appended to the input dialog's field passes
 * through the field's filters. The OK dialog's confirm listener is counted across one full
 * back-key press. Each test builds its own activity under the FreshApp rule.
 */
package com.coloros.oppodocvault.utils;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.utils.DialogHelper.ConfirmListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The name dialog (rename, new category, new document) takes at most 20 characters and refuses
 * emoji and the characters TextHelper's filter names; the OK dialog confirms once per back press.
 */
@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void nameFieldRefusesEmojiAndStopsAtTwentyCharacters() {
        BaseVaultActivity activity = Robolectric.buildActivity(BaseVaultActivity.class).setup().get();
        AlertDialog dialog = new DialogHelper(activity).showInputDialog(R.string.doc_name_txt, R.string.done,
                "Passport", (editText, shown) -> { });
        EditText field = dialog.findViewById(R.id.inputtext);
        assertEquals("Passport", field.getText().toString());

        // Appended text goes through the field's input filters, so the emoji and the full-width
        // question mark are both dropped and the text is unchanged.
        field.getText().append("\uD83D\uDE00");
        field.getText().append("？");
        assertEquals("Passport", field.getText().toString());

        // The 18 appended characters would take the 8-character name to 26. The length filter
        // keeps the first 20, which ends the text just before the comma.
        field.getText().append(" of Jane Doe, 2024");
        assertEquals("Passport of Jane Doe", field.getText().toString());
    }

    @Test
    public void oneBackPressOnTheOkDialogConfirmsOnce() {
        BaseVaultActivity activity = Robolectric.buildActivity(BaseVaultActivity.class).setup().get();
        // An array holds the count because the anonymous listener can capture only effectively
        // final locals.
        int[] confirmed = new int[1];
        new DialogHelper(activity).showOkDialog("Download error", "Try again later", new ConfirmListener() {
            public void onConfirm() {
                confirmed[0]++;
            }

            public void onOptionSelected() {
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A back press is a down event followed by an up event, and the listener must run for one
        // of them, not for both.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, confirmed[0]);
    }
}
