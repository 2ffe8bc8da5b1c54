/*
 * Drives moving a document into a new category from the viewer, reusing the screen helpers of
 * ViewCategoryTest. The flow opens the home screen, opens the document and chooses move. It then
 * taps the create-category tile, types a name into the dialog, and hands the move screen's result
 * back to the viewer with answer. Afterwards the repository's count for the category is checked,
 * and the viewer's texts and menu title are polled for the update.
 */
package com.coloros.oppodocvault.views.movetoscreen;

import static com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest.await;
import static com.coloros.oppodocvault.views.viewcategory.ViewCategoryTest.answer;
import static com.coloros.oppodocvault.views.viewcategory.ViewCategoryTest.choose;
import static com.coloros.oppodocvault.views.viewcategory.ViewCategoryTest.home;
import static com.coloros.oppodocvault.views.viewcategory.ViewCategoryTest.open;
import static com.coloros.oppodocvault.views.viewcategory.ViewCategoryTest.started;
import static com.coloros.oppodocvault.views.viewcategory.ViewCategoryTest.tapNear;
import static com.coloros.oppodocvault.views.viewcategory.ViewCategoryTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.views.viewdocument.ViewDocument;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Move to category from the viewer: a new category is refused under a taken name, else created
 * with the document in it, and the viewer is told.
 */
@RunWith(RobolectricTestRunner.class)
public class MoveToCategoryTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void aNewCategoryTakesTheDocumentAndTheViewerIsTold() {
        DocumentRepository repository = DocumentRepository.getInstance(fresh.app);
        // A single local document, so the home screen offers one tile to open.
        repository.insertDocument("Passport", "/local/passport", "image/jpeg", true);
        ViewDocument viewer = open(home(fresh), "Passport", R.id.document_icon_holder, ViewDocument.class);

        choose(viewer, R.id.action_move);
        MoveToCategoryActivity move = started(viewer, MoveToCategoryActivity.class);
        // The create tile is found by its label text and clicked through its icon holder.
        tapNear(move, move.getString(R.string.create_new_category_text), R.id.category_icon_holder);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.inputtext);
        // The dialog opens prefilled with Category 1 while no user category has been made.
        assertEquals("Category 1", name.getText().toString());
        // A built-in section's name is taken.
        name.setText("Favorites");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A taken name keeps the dialog open and only shows the toast, so the same dialog takes
        // the next name.
        assertTrue(dialog.isShowing());
        assertEquals(move.getString(R.string.name_already_exists), ShadowToast.getTextOfLatestToast());

        name.setText("Travel");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The move screen has finished with a result; answer delivers that result to the viewer
        // and idles the looper so the viewer can react.
        answer(viewer, move);

        assertEquals(1, repository.countByCategory("Travel"));
        // The menu now offers moving the document out of its category.
        Toolbar toolbar = viewer.findViewById(R.id.toolbar);
        // This is polled because the viewer updates only after the result; once the document sits
        // in a category, the move item's title becomes the plain move string.
        await(() -> texts(viewer).contains("Added to Travel")
                && viewer.getString(R.string.move).contentEquals(toolbar.getMenu().findItem(R.id.action_move).getTitle()));
    }
}
