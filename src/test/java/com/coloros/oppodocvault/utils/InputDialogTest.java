package com.coloros.oppodocvault.utils;

import static org.junit.Assert.assertEquals;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The name dialog (rename, new category, new document) takes at most 20 characters and refuses
 * emoji and the characters TextHelper's filter names.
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

        field.getText().append("\uD83D\uDE00");
        field.getText().append("？");
        assertEquals("Passport", field.getText().toString());

        field.getText().append(" of Jane Doe, 2024");
        assertEquals("Passport of Jane Doe", field.getText().toString());
    }
}
