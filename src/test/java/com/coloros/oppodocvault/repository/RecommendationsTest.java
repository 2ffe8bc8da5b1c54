/*
 * Checks that building the repository fills its issuer list with exactly
 * VaultConstants.documentTypes, and that building it again over the same database does not add the
 * types a second time.
 */
package com.coloros.oppodocvault.repository;

import static org.junit.Assert.assertEquals;

import com.coloros.oppodocvault.utils.VaultConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Building the repository seeds the known document types as recommendations when the table is
 * empty.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendationsTest extends RepositoryTestBase {

    @Test
    public void everyKnownDocumentTypeIsSeededOnce() {
        assertEquals(VaultConstants.documentTypes, await(repository.getIssuerNames()));

        // Rebuilding the singleton over the same database finds the table already filled, so the
        // count stays at the number of types instead of doubling.
        DocumentRepository.resetInstance();
        repository = DocumentRepository.getInstance(context);

        assertEquals(VaultConstants.documentTypes.size(), (int) await(repository.getIssuerCount()));
    }
}
