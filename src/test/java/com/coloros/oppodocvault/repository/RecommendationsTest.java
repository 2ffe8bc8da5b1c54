package com.coloros.oppodocvault.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.coloros.oppodocvault.repository.db.VaultDatabase;
import com.coloros.oppodocvault.utils.VaultConstants;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Building the repository seeds the known document types as recommendations when the table is
 * empty. A type leaves the pending list once an issued document of that type has been fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest extends RepositoryTestBase {

    @Test
    public void everyKnownDocumentTypeIsSeededOnce() {
        assertEquals(VaultConstants.documentTypes, await(repository.getIssuerNames()));

        DocumentRepository.resetInstance();
        repository = DocumentRepository.getInstance(context);

        assertEquals(VaultConstants.documentTypes.size(), (int) await(repository.getIssuerCount()));
    }

    @Test
    public void fetchedTypeLeavesThePendingList() {
        // What the repository does for each issued document it fetches of a known type.
        VaultDatabase.getInstance(context).getRecommendationDao().markFetched("Driving License");

        List<String> pending = await(repository.getIssuerNames());
        assertFalse(pending.contains("Driving License"));
        assertEquals(VaultConstants.documentTypes.size() - 1, pending.size());
        assertEquals(pending.size(), (int) await(repository.getIssuerCount()));
    }
}
