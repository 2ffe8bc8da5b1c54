/*
 * Checks the screen that lists what can be fetched from DigiLocker, using a server started by a
 * rule. openForALinkedAccount links an account and waits for the repository to sync its two issued
 * records before building the screen. This is why the recommendations leave out types the vault
 * already holds. Lists are read through texts, which collects the shown TextViews with one id
 * across a view tree, and rows are reached through FetchDocumentTest.row. The refresh test stops
 * the server so that a token refresh fails.
 */
package com.coloros.oppodocvault.views.adddocument;

import static com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.DigiLockerServer;
import com.coloros.oppodocvault.FreshApp;
import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.DocumentRepositoryNetworkTest;
import com.coui.appcompat.searchview.COUISearchViewAnimate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The DigiLocker catalogue: recommended types the vault lacks, then every issuer with its types,
 * filtered by the search; a failed token refresh gives the "more documents" button back.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectDocumentsFromCloudTest {

    private static final String CBSE = "Central Board of Secondary Education, Delhi";

    @Rule
    public FreshApp fresh = new FreshApp();

    @Rule
    public DigiLockerServer digiLocker = new DigiLockerServer();

    @Before
    public void setUp() throws Exception {
        fresh.online();
    }

    @Test
    public void recommendsTypesNotHeldThenListsIssuersWithTheirTypesForSearch() throws Exception {
        SelectDocumentsFromCloudActivity screen = openForALinkedAccount();
        RecyclerView list = screen.findViewById(R.id.list_of_recommended_documents_from_cloud);
        Set<String> notHeld = set("Class X Marksheet", "Class XII Marksheet", "Vehicle Registration",
                "Vehicle Insurance");
        // Comparing sets ignores order and duplicate rows, so only which types are recommended
        // counts.
        await(() -> texts(list, R.id.recom_name).equals(notHeld));

        screen.findViewById(R.id.moredocuments).performClick();
        // The issuers follow the recommendations: the user scrolls down to the first.
        await(() -> {
            // With four recommendations at the top, position 4 is the first issuer's row.
            // Scrolling there on each poll gets it bound.
            list.scrollToPosition(notHeld.size());
            return texts(list, R.id.issuer_name_rec).contains(CBSE);
        });
        View cbse = FetchDocumentTest.row(list, CBSE);
        cbse.performClick();
        // Tapping the issuer opens it and shows its two document types under it.
        assertEquals(set("Class XII Marksheet", "Class X Marksheet"), texts(cbse, R.id.docname_in_issuer));
        // The open issuer's row, recycled for the next issuer, opens that one when tapped.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(cbse);
        // Binding the held view to the next adapter position imitates recycling without scrolling.
        // The tap after it must act on the issuer that is now bound.
        list.getAdapter().onBindViewHolder(holder, holder.getAdapterPosition() + 1);
        cbse.performClick();
        assertEquals(set("Class XII Marksheet", "Class X Marksheet"), texts(cbse, R.id.docname_in_issuer));

        Toolbar toolbar = screen.findViewById(R.id.toolbar2);
        // Calls the menu handler directly, as a tap on the search action would.
        screen.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_search));
        // The search bar is shown over the toolbar, as its child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Only the search view that is shown is typed into. Passing false to setQuery leaves
            // the query unsubmitted, as while typing.
            if (toolbar.getChildAt(i) instanceof COUISearchViewAnimate && toolbar.getChildAt(i).isShown()) {
                ((COUISearchViewAnimate) toolbar.getChildAt(i)).getSearchView().setQuery("insurance", false);
            }
        }
        // The query keeps only the two insurance issuers, and the next check shows that the
        // recommendations are hidden while searching.
        await(() -> texts(list, R.id.issuer_name_rec).equals(set(
                "Bajaj Allianz General Insurance Company Limited (BAGIC), Maharashtra",
                "Future Generali Total Insurance Solutions, Maharashtra")));
        assertEquals(set(), texts(list, R.id.recom_name));
    }

    @Test
    public void aFailedTokenRefreshGivesMoreDocumentsBack() throws Exception {
        SelectDocumentsFromCloudActivity screen = openForALinkedAccount();
        View more = screen.findViewById(R.id.moredocuments);
        // The button is tapped only once it is shown.
        await(more::isShown);

        // Within NetworkHelper's 10 s margin, so the token counts as expired at once.
        digiLocker.server.setTokenLifetime(5);
        // Linking again issues a token with that 5 s lifetime. Stopping the server then makes the
        // refresh the tap needs fail.
        DocumentRepositoryNetworkTest.link();
        digiLocker.server.stop();
        more.performClick();
        await(more::isShown);
        // After the failure the button is back and the progress indicator is hidden.
        assertFalse(screen.findViewById(R.id.find_more_progress).isShown());
    }

    /** Links the account and opens this screen, as the add menu's "Get from DigiLocker" does. */
    private SelectDocumentsFromCloudActivity openForALinkedAccount() throws Exception {
        DocumentRepository repository = DocumentRepository.getInstance(fresh.app);
        DocumentRepositoryNetworkTest.link();
        // The vault holds the account's issued licence and PAN record, as the home screen syncs them.
        repository.fetchDocuments();
        await(() -> repository.getNonLocalDocuments().size() == 2);
        // The add menu opens this screen with a plain intent.
        return Robolectric.buildActivity(SelectDocumentsFromCloudActivity.class).setup().get();
    }

    private static Set<String> set(String... texts) {
        return new HashSet<>(Arrays.asList(texts));
    }

    /** The texts of the views with this id shown under root. */
    private static Set<String> texts(View root, int id) {
        Set<String> texts = new HashSet<>();
        // isShown also checks every ancestor, so views inside hidden parents are skipped. A match
        // on the id must be a TextView, or the cast fails.
        if (root.isShown() && root.getId() == id) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return texts;
    }
}
