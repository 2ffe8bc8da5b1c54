/*
 * Fills the vault with nine local cards, opens the home screen with ViewCategoryTest.home, and
 * reaches the favourites picker through the Favorites row's add image. Cards are tapped by text
 * with LocalImportTest.tap, which idles the main looper after each click, so the selection state
 * is settled when read. The test then triggers the limit dialog, leaves through the favourite
 * navigation item, and waits for the home row to show the count.
 */
package com.coloros.oppodocvault.views.addtofavourites;

import static com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest.await;
import static com.coloros.oppodocvault.views.viewcategory.ViewCategoryTest.home;
import static com.coloros.oppodocvault.views.viewcategory.ViewCategoryTest.open;
import static com.coloros.oppodocvault.views.viewcategory.ViewCategoryTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.views.crop.LocalImportTest;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding favourites from the home screen's empty Favorites row: eight at most, and the row then
 * shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class AddToFavouritesTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void eightArePickedTheNinthIsRefusedAndTheHomeScreenShowsThem() {
        // Nine cards, one more than the limit of eight, so the last pick can be refused.
        for (int i = 1; i <= 9; i++) {
            DocumentRepository.getInstance(fresh.app).insertDocument("Card " + i, "/local/card-" + i, "image/jpeg", true);
        }
        LandingScreen home = home(fresh);
        AddToFavouritesActivity picker = open(home, "Favorites", R.id.add_to_favourite_image, AddToFavouritesActivity.class);
        View window = picker.getWindow().getDecorView();
        // The picker's list loads after the screen starts, so the test waits until Card 9 is
        // listed before tapping.
        await(() -> texts(picker).contains("Card 9"));
        for (int i = 1; i <= 8; i++) {
            LocalImportTest.tap(window, "Card " + i);
        }
        // The toolbar title counts picks: eight taps give "8 selected".
        assertEquals("8 selected", ((Toolbar) picker.findViewById(R.id.toolbar)).getTitle());
        // A picked card's cell, recycled for the unpicked Card 9, shows Card 9 unpicked.
        RecyclerView grid = picker.findViewById(R.id.add_to_favourites_recycler_view);
        RecyclerView.ViewHolder cell = grid.findContainingViewHolder(LocalImportTest.find(window, "Card 1"));
        // Card 1's cell is bound to Card 9's position to imitate recycling. The checks below
        // require an unchecked box and no colour filter, so no picked look carries over.
        grid.getAdapter().onBindViewHolder(cell,
                grid.findContainingViewHolder(LocalImportTest.find(window, "Card 9")).getAdapterPosition());
        assertFalse(((CheckBox) cell.itemView.findViewById(R.id.selection_check_box)).isChecked());
        assertNull(((ImageView) cell.itemView.findViewById(R.id.document_icon_holder)).getColorFilter());

        // With eight already picked, the ninth tap brings the limit dialog instead of a ninth
        // pick.
        LocalImportTest.tap(window, "Card 9");
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(picker.getString(R.string.maximum_limit_add_favorites),
                ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Leaving through the favourite item keeps the eight picks and finishes the picker.
        picker.findViewById(R.id.navigation_favorite).performClick();

        assertTrue(picker.isFinishing());
        await(() -> texts(home).contains("Favorites (8/8)"));
    }
}
