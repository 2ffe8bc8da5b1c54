/*
 * Tests the category grid reached from the home screen, and provides the public static helpers
 * that other screen tests import: home, open, started, tapNear, choose, answer and texts. Views
 * are found by their displayed text, and the helpers climb to the ancestor that holds the wanted
 * id or accepts a long press. The main looper is idled after each action so posted work runs.
 * Moving between activities is simulated: the next started activity is built from its intent, and
 * results are returned by hand.
 */
package com.coloros.oppodocvault.views.viewcategory;

import static com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.coloros.oppodocvault.DigiLockerServer;
import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.views.LandingScreenTest;
import com.coloros.oppodocvault.views.crop.LocalImportTest;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coloros.oppodocvault.views.movetoscreen.MoveToCategoryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The category screen as the home screen opens it: a long press selects, and delete, download
 * and move act on the selection.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewCategoryTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * Set before each test from the rule's app.
     */
    private DocumentRepository repository;

    @Before
    public void addDocuments() {
        repository = DocumentRepository.getInstance(fresh.app);
        // Two local documents, so the All section reads All (2), the label that open waits for.
        repository.insertDocument("Passport", "/local/passport", "image/jpeg", true);
        repository.insertDocument("Visa", "/local/visa", "image/jpeg", true);
    }

    @Test
    public void longPressSelectsAndDeleteRemovesTheSelected() {
        // The more icon beside the All (2) header opens the whole category in its own screen.
        ViewCategoryActivity screen = open(home(fresh), "All (2)", R.id.more_icon, ViewCategoryActivity.class);
        longPress(screen, "Passport");
        // The action bar title counts the selection; after the delete it goes back to the category
        // name.
        assertEquals("1 selected", screen.getSupportActionBar().getTitle());

        // Delete asks for confirmation, and the neutral button of that dialog is the one that
        // confirms.
        choose(screen, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        await(() -> !texts(screen).contains("Passport"));
        assertTrue(texts(screen).contains("Visa"));
        // The document is removed from the repository, not only from the grid; it is looked up by
        // the uri it was inserted with.
        assertNull(repository.findDocument("/local/passport"));
        assertEquals("All", screen.getSupportActionBar().getTitle());
    }

    @Test
    public void downloadFetchesTheSelectedCloudDocuments() throws Exception {
        fresh.online();
        // This server is started for this test only and is closed by try-with-resources when the
        // test ends.
        try (DigiLockerServer digiLocker = DigiLockerServer.started()) {
            DocumentRepositoryNetworkTest.link();
            // The home screen of a linked account syncs its issued and uploaded documents.
            ViewCategoryActivity screen = open(home(fresh), "Ready to Download (4)", R.id.more_icon,
                    ViewCategoryActivity.class);
            // The long press starts selection mode; after that, a plain tap on Passport Photo adds
            // it, which gives 2 selected.
            longPress(screen, "Driving License");
            LocalImportTest.tap(screen.getWindow().getDecorView(), "Passport Photo");
            assertEquals("2 selected", screen.getSupportActionBar().getTitle());

            choose(screen, R.id.action_download);

            String done = screen.getString(R.string.successfully_downloaded);
            // This is polled because the toast and the removal from Ready to Download come only
            // after the downloads finish.
            await(() -> texts(screen).contains(done) && !texts(screen).contains("Driving License"));
            assertFalse(texts(screen).contains("Passport Photo"));
            assertTrue(texts(screen).contains("Birth Certificate"));
            // Each non-local document must be fetched exactly when it was one of the two selected;
            // the name is the assertion message, so a failure says which document broke the rule.
            for (DocumentEntity document : repository.getNonLocalDocuments()) {
                String name = document.getDocumentName();
                assertEquals(name, name.equals("Driving License") || name.equals("Passport Photo"), document.isFetched());
            }
        }
    }

    @Test
    public void moveFilesTheSelectedIntoACategory() {
        repository.insertTag("Travel");
        // Putting Visa in Travel first makes the category exist with one document, so the move
        // must bring its count to 2.
        repository.updateDocumentCategory(repository.findDocument("/local/visa"), "Travel");
        LandingScreen home = home(fresh);
        // The home screen hands its categories to the move screen.
        await(() -> repository.getSelectedItems().contains("Travel"));
        // The grid is opened only after Travel has reached getSelectedItems, so the move screen
        // started from it can list Travel.
        ViewCategoryActivity screen = open(home, "All (2)", R.id.more_icon, ViewCategoryActivity.class);
        longPress(screen, "Passport");

        choose(screen, R.id.action_move);
        MoveToCategoryActivity move = started(screen, MoveToCategoryActivity.class);
        tapNear(move, "Travel", R.id.category_icon_holder);
        answer(screen, move);

        assertEquals(2, repository.countByCategory("Travel"));
        assertTrue(texts(screen).contains("Added to Travel"));
        assertEquals("All", screen.getSupportActionBar().getTitle());
    }

    /** The home screen, past its first-run intro. */
    public static LandingScreen home(FreshApp fresh) {
        // The flag is stored before the activity is built, because setup() runs its creation
        // immediately.
        VaultPreferences.getInstance(fresh.app).putBoolean("IsFirstTimeLaunch", true);
        return Robolectric.buildActivity(LandingScreen.class).setup().get();
    }

    /** Whether the text shows; if not, the home list is scrolled a step down, as a user would. */
    private static boolean shows(Activity screen, String text) {
        // Returns false after scrolling so that await calls again and checks once more; each miss
        // moves the home list 100 pixels further down.
        if (texts(screen).contains(text)) {
            return true;
        }
        View list = screen.findViewById(R.id.recyclerView_searchView_below_toolbar);
        // Screens without that list are only checked again, not scrolled.
        if (list != null) {
            list.scrollBy(0, 100);
        }
        return false;
    }

    /** Waits for the text on the screen, taps the view with that id beside it and opens what it starts. */
    public static <T extends Activity> T open(Activity from, String text, int id, Class<T> type) {
        // await keeps calling shows until the text appears, scrolling between tries.
        await(() -> shows(from, text));
        tapNear(from, text, id);
        return started(from, type);
    }

    public static <T extends Activity> T started(Activity from, Class<T> type) {
        // Each call takes the next intent the source screen started, so calls must follow the
        // order in which the activities were started.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** Clicks the view with that id in the nearest group holding both it and the text. */
    public static void tapNear(Activity screen, String text, int id) {
        View view = LocalImportTest.find(screen.getWindow().getDecorView(), text);
        // Walks up from the text's view until an ancestor contains the id; some ancestor must hold
        // it, or the walk runs out of views.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        view.findViewById(id).performClick();
        // Idling runs what the click posted, such as starting an activity or showing a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a toolbar menu item, which must be shown and enabled. */
    public static void choose(AppCompatActivity screen, int itemId) {
        // Idling first lets the menu be prepared for the current state before its items are read.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
        assertTrue(item.isVisible() && item.isEnabled());
        // The handler is called directly instead of clicking the toolbar's view.
        screen.onOptionsItemSelected(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void answer(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished screen's own intent identifies which request the result answers; the idle
        // that follows lets the caller's updates run.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> texts(Activity screen) {
        // Gathers the texts of every view from the decor view down.
        List<String> texts = new ArrayList<>();
        LandingScreenTest.collectTexts(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void longPress(Activity screen, String text) {
        View cell = LocalImportTest.find(screen.getWindow().getDecorView(), text);
        // Climbs to the first ancestor that accepts a long press, which receives the long click.
        while (!cell.isLongClickable()) {
            cell = (View) cell.getParent();
        }
        cell.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
