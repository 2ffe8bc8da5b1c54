/*
 * Drives the suggestions screen end to end under Robolectric. The FreshApp rule gives an online
 * app and the DigiLockerServer rule serves the account. The test links the repository, waits for
 * the issued documents to be listed and taps one. It then checks three results: the document is
 * fetched, its row leaves the list and its PDF is saved under the files directory.
 */
package com.coloros.oppodocvault.views.documentsuggestions;

import static com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest.await;
import static com.coloros.oppodocvault.views.adddocument.FetchDocumentTest.find;
import static com.coloros.oppodocvault.views.adddocument.FetchDocumentTest.row;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.coloros.oppodocvault.DigiLockerServer;
import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.NetworkPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The suggestions shown after linking DigiLocker: the account's issued documents, ready to
 * download with a tap.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsSuggestionsTest {

    @Rule
    public FreshApp fresh = new FreshApp();

    @Rule
    public DigiLockerServer digiLocker = new DigiLockerServer();

    @Before
    public void setUp() throws Exception {
        fresh.online();
    }

    @Test
    public void issuedDocumentsAreReadyToDownloadAndATapDownloadsOne() throws Exception {
        DocumentRepository repository = DocumentRepository.getInstance(fresh.app);
        // Linking first gives the repository its tokens, so the screen can reach the server when
        // it loads its issued documents.
        DocumentRepositoryNetworkTest.link();
        // What the authorization screen stores on linking, before it opens this screen.
        NetworkPreferences.getInstance(fresh.app).putBoolean("is_token_exist", true);
        // setup() takes the activity through create, start and resume, so loading begins here; the
        // list fills asynchronously, which is why the checks that follow poll with await.
        DocumentsSuggestionsActivity screen =
                Robolectric.buildActivity(DocumentsSuggestionsActivity.class).setup().get();

        View ready = screen.findViewById(R.id.ready_to_download_documents_recycler_view);
        await(() -> find(ready, "Driving License") != null && find(ready, "PAN Verification Rec") != null);
        // The tap goes to the icon holder inside the Driving License row, not to the row's text.
        row(ready, "Driving License").findViewById(R.id.document_icon_holder).performClick();

        String uri = "000048-DRVLC-KA0120190012345";
        // Both conditions are polled because they settle at different times: the repository marks
        // the entity fetched, and the screen removes the row afterwards. The saved file then
        // follows the FromDigiIssued/<uri>.pdf layout.
        await(() -> repository.findDocument(uri).isFetched() && find(ready, "Driving License") == null);
        assertTrue(new File(fresh.app.getFilesDir(), "FromDigiIssued/" + uri + ".pdf").exists());
    }
}
