/*
 * Tests the home screen by reading the text of every shown view. Documents are inserted into the
 * repository, and the screen is opened past its intro and polled until an expected text appears,
 * because Room delivers its lists asynchronously. texts idles the main looper first so that posted
 * updates are drawn before they are read. The unlink test also starts a test server and brings in
 * the account's documents before it uses the toolbar menu.
 */
package com.coloros.oppodocvault.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.coloros.oppodocvault.DigiLockerServer;
import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coloros.oppodocvault.views.viewcategory.ViewCategoryTest;
import com.coui.appcompat.searchview.COUISearchViewAnimate;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The home screen: its sections, searching them, the first-use intro, and unlinking the account
 * from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    @Test
    public void homeScreenListsTheVaultsDocumentsBySection() throws Exception {
        DocumentRepository.getInstance(fresh.app).insertDocument("Passport", "/local/passport", "image/jpeg", true);

        // openUntilShown waits until the document's name appears, so the section checks below see
        // the loaded list.
        LandingScreen screen = openUntilShown("Passport");
        List<String> texts = texts(screen);
        assertTrue(texts.toString(), texts.contains("Favorites"));
        // All (1) counts the single inserted document.
        assertTrue(texts.toString(), texts.contains("All (1)"));
        // The empty Favorites section offers its add control, with its word.
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.label_add_favourites)));
    }

    @Test
    public void searchMatchesNamesInAnyCaseAndCancelRestoresTheSections() {
        DocumentRepository.getInstance(fresh.app).insertDocument("Passport", "/local/passport", "image/jpeg", false);
        DocumentRepository.getInstance(fresh.app).insertDocument("PAN Card", "/local/pan", "image/jpeg", false);
        LandingScreen screen = openUntilShown("All (2)");
        COUISearchViewAnimate search = screen.findViewById(R.id.searchView);

        // Tapping the hint opens the search field before any text is typed into it.
        screen.findViewById(R.id.animated_hint_layout).performClick();
        // "pASS" matches "Passport" whatever the case, but is not part of "PAN Card".
        search.getSearchView().getSearchAutoComplete().setText("pASS");
        List<String> texts = texts(screen);
        assertTrue(texts.toString(), texts.contains("Passport"));
        assertFalse(texts.toString(), texts.contains("PAN Card"));

        // A query that matches nothing replaces the lists with the empty view.
        search.getSearchView().getSearchAutoComplete().setText("Licence");
        assertTrue(screen.findViewById(R.id.emptyContainer).isShown());
        assertFalse(texts(screen).contains("Passport"));

        // Cancel clears the search, and both documents and the All header come back.
        screen.findViewById(R.id.coui_standin_search_cancel).performClick();
        texts = texts(screen);
        assertFalse(screen.findViewById(R.id.emptyContainer).isShown());
        assertTrue(texts.toString(), texts.contains("All (2)") && texts.contains("PAN Card"));
    }

    @Test
    public void introShowsOnFirstUseOnly() {
        LandingScreen first = Robolectric.buildActivity(LandingScreen.class).setup().get();
        assertTrue(texts(first).contains("Got it"));
        // The intro needs two taps on its button before it is gone.
        first.findViewById(R.id.got_it).performClick();
        first.findViewById(R.id.got_it).performClick();
        assertFalse(texts(first).contains("Got it"));
        assertTrue(first.findViewById(R.id.add_document_fab).isShown());

        // A second home screen in the same app skips the intro because the first one was
        // dismissed.
        LandingScreen again = Robolectric.buildActivity(LandingScreen.class).setup().get();
        assertFalse(texts(again).contains("Got it"));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void unlinkFromTheMenuDropsTheAccountsDocumentsAndKeepsLocalOnes() throws Exception {
        // try-with-resources closes the server when the test ends, even if an assertion fails.
        try (DigiLockerServer digiLocker = DigiLockerServer.started()) {
            DocumentRepository repository = DocumentRepository.getInstance(fresh.app);
            DocumentRepositoryNetworkTest.link();
            // The account's documents come from the server, and a local document is added next to
            // them.
            DocumentRepositoryNetworkTest.syncIssued();
            repository.insertDocument("My Card", "/local/my-card", "image/jpeg", false);
            LandingScreen screen = openUntilShown("Driving License");
            assertTrue(texts(screen).toString(), readyToDownloadShown(screen));

            Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
            // performIdentifierAction returns true only if the menu handled the unlink item.
            assertTrue(menu.performIdentifierAction(R.id.action_unlink, 0));
            // The test polls until no entry beginning with the ready-to-download phrase is left on
            // screen.
            DocumentRepositoryNetworkTest.await(() -> !readyToDownloadShown(screen));
            List<String> texts = texts(screen);
            // Only the local card remains: All counts 1, the repository has no non-local
            // documents, and the unlink item is hidden.
            assertTrue(texts.toString(), texts.contains("All (1)") && texts.contains("My Card"));
            assertTrue(repository.getNonLocalDocuments().isEmpty());
            assertFalse(menu.findItem(R.id.action_unlink).isVisible());
        }
    }

    /** Opens the home screen past its intro, once seen, and waits for Room's queries to show text. */
    private LandingScreen openUntilShown(String text) {
        LandingScreen screen = ViewCategoryTest.home(fresh);
        DocumentRepositoryNetworkTest.await(() -> texts(screen).contains(text));
        return screen;
    }

    private static boolean readyToDownloadShown(LandingScreen screen) {
        // Any text that begins with the phrase counts.
        return texts(screen).stream().anyMatch(text -> text.startsWith("Ready to Download"));
    }

    /** The texts the user sees, once the main looper has run. */
    private static List<String> texts(LandingScreen screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return ViewCategoryTest.texts(screen);
    }

    /**
     * Walks the view tree depth first and adds the text of each shown TextView, subclasses such as
     * buttons included. A view that is not shown ends its whole subtree, because isShown is false
     * for every descendant of a hidden view.
     */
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
