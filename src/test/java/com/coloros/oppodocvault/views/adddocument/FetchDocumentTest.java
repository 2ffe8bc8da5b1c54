/*
 * Runs the document fetch form end to end against a DigiLocker server that a rule starts for each
 * test, with an account linked in setUp. openForm opens the home screen, scrolls until the named
 * Recommended tile is bound, and taps it. It then builds FetchDocument from the started intent and
 * waits until the issuer's form fields exist. submit fills field 100, ticks consent and presses
 * the get-document button. Results are read back through the repository, the files dir or the
 * latest dialog. find and row are public for other tests.
 */
package com.coloros.oppodocvault.views.adddocument;

import static com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import com.coloros.oppodocvault.DigiLockerServer;
import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest;
import com.coloros.oppodocvault.repository.network.RequestManager;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/**
 * Fetching a recommended document type: the home screen's tile opens its issuer's form from the
 * DigiLocker stand-in, which pulls and downloads the document or shows the issuer's refusal; an
 * issuer picked again in the list keeps its own form and document name.
 */
@RunWith(RobolectricTestRunner.class)
public class FetchDocumentTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    @Rule
    public DigiLockerServer digiLocker = new DigiLockerServer();

    private DocumentRepository repository;

    @Before
    public void setUp() throws Exception {
        // Done first, so that the requests made later in setUp and in the tests can go out.
        fresh.online();
        repository = DocumentRepository.getInstance(fresh.app);
        // Linking gives the repository an access token before any screen asks the server for
        // anything.
        DocumentRepositoryNetworkTest.link();
    }

    @Test
    public void aRecommendedTilesFormPullsAndDownloadsTheDocument() {
        FetchDocument form = openForm("Class XII Marksheet");
        Spinner issuers = form.findViewById(R.id.issuerspinner);
        assertEquals("Central Board of Secondary Education, Delhi", issuers.getSelectedItem());
        // The form's fields carry the plain ids 100 and 101 rather than resource ids. Here they
        // are the roll number box and the year spinner, which starts on 2015.
        assertEquals("Enter Roll Number", ((EditText) form.findViewById(100)).getHint().toString());
        assertEquals("2015", ((Spinner) form.findViewById(101)).getSelectedItem());

        submit(form, "1234567");
        // The form finishes itself once the document is saved, so polling isFinishing waits for
        // the whole pull and download.
        await(form::isFinishing);
        // The expected URI ends with the roll number 1234567 followed by the selected year 2015.
        String uri = "000027-HSCER-12345672015";
        assertEquals("Class XII Marksheet", repository.findDocument(uri).getDocumentName());
        // The download is stored as a PDF under FromDigiIssued, named after the document URI.
        assertTrue(new File(fresh.app.getFilesDir(), "FromDigiIssued/" + uri + ".pdf").exists());
    }

    @Test
    public void anIssuerPickedAgainKeepsItsOwnFormAndDocument() {
        // Each pick is made once every request of the one before has been answered.
        AtomicInteger unanswered = new AtomicInteger();
        // Counts queued minus finished requests on the shared request queue, and other events add
        // 0. Zero therefore means every request sent so far has been answered.
        RequestManager.getInstance(fresh.app).getRequestQueue().addRequestEventListener((request, event) ->
                unanswered.addAndGet(event == RequestQueue.RequestEvent.REQUEST_QUEUED ? 1
                        : event == RequestQueue.RequestEvent.REQUEST_FINISHED ? -1 : 0));
        FetchDocument form = openForm("Vehicle Insurance");
        Spinner issuers = form.findViewById(R.id.issuerspinner);
        // Picks index 2, then 1, then 2 again, so issuer 2's form must be built a second time
        // after issuer 1's replaced it. The checks show that the last pick decides the form and
        // the document name.
        for (int issuer : new int[] {2, 1, 2}) {
            await(() -> unanswered.get() == 0);
            issuers.setSelection(issuer);
            // The next frame lays the spinner out, which reports the selection.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        await(() -> unanswered.get() == 0);
        // Index 2 is the two-wheeler issuer, and the stored name below must be its document, not
        // the one for issuer 1.
        assertEquals("Future Generali Total Insurance Solutions, Maharashtra - Two Wheeler", issuers.getSelectedItem());

        submit(form, "V0123456");
        await(form::isFinishing);
        assertEquals("Insurance Policy Certificate - Two Wheeler",
                repository.findDocument("002235-TWIPC-V0123456").getDocumentName());
    }

    @Test
    public void detailsMatchingNoRecordAreRefusedWithTheIssuersMessage() {
        FetchDocument form = openForm("Class XII Marksheet");
        // A roll number that matches no record held by the server.
        submit(form, "7654321");
        // The progress dialog comes first; the refusal replaces it once the stand-in answers.
        await(() -> {
            TextView shown = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            // A dialog whose message view is missing or empty doesn't count, so the wait ends only
            // when the issuer's message is shown.
            return shown != null && shown.length() > 0;
        });
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No Class XII Marksheet matches the details entered", message.getText().toString());
    }

    /** Taps the home screen's Recommended tile and opens the FetchDocument it starts, up to its form. */
    private FetchDocument openForm(String tile) {
        // Set before the home screen is built, so the screen starts with this value already
        // stored.
        VaultPreferences.getInstance(fresh.app).putBoolean("IsFirstTimeLaunch", true);
        LandingScreen home = Robolectric.buildActivity(LandingScreen.class).setup().get();
        // The Recommended section is the home list's last row: the user scrolls down to it.
        RecyclerView list = home.findViewById(R.id.recyclerView_searchView_below_toolbar);
        // Each poll scrolls to the last row so the list binds it. The adapter can still be unset
        // on early polls. The wait also holds until the repository has a date of birth.
        await(() -> {
            if (list.getAdapter() != null) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return repository.getDob() != null && find(list, tile) != null;
        });
        // row climbs from the tile's text to the RecyclerView child, and that child is what gets
        // clicked.
        row(list, tile).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        FetchDocument form = Robolectric.buildActivity(FetchDocument.class, intent).setup().get();
        // The issuer's fields are added only after its form arrives, so the wait is for field 100
        // to exist.
        await(() -> form.findViewById(100) != null);
        return form;
    }

    private static void submit(FetchDocument form, String rollNo) {
        ((EditText) form.findViewById(100)).setText(rollNo);
        form.findViewById(R.id.consentcheckbox).performClick();
        // The button is found by its label anywhere in the window's view tree.
        find(form.getWindow().getDecorView(), form.getString(R.string.get_my_doc)).performClick();
    }

    /** The first visible view under root whose text holds text (any case), or null. */
    public static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the given string, ignoring case, and skips
        // views that aren't visible. The first match in tree order is returned.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The list row (a RecyclerView's child) holding the visible view with this text. */
    public static View row(View root, String text) {
        // If no view holds the text, find returns null and this loop throws. Without a
        // RecyclerView ancestor, the climb ends in a failed cast.
        View view = find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
