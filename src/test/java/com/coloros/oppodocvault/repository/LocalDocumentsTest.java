/*
 * Checks local documents: lookup by name and by URI, renaming and its effect on the taken-name
 * count, and the default name a new document gets.
 */
package com.coloros.oppodocvault.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDocumentsTest extends RepositoryTestBase {

    @Test
    public void localDocumentIsFoundByNameAndUriAndCanBeRenamed() {
        assertTrue(repository.insertDocument("Passport", "content://docs/1", "image/jpeg", true));
        // getDocumentByName and getDocumentByUri return LiveData, read here through the base
        // class's await.
        assertEquals("content://docs/1", await(repository.getDocumentByName("Passport")).getDocumentUri());
        DocumentEntity document = await(repository.getDocumentByUri("content://docs/1"));
        assertEquals("Passport", document.getDocumentName());
        // countByName(String) counts documents by name: it tells whether a name is taken.
        assertEquals(1, repository.countByName("Passport"));

        // updateDocumentName renames the document.
        assertTrue(repository.updateDocumentName(document.getId(), "Visa", System.currentTimeMillis()));
        // After the rename the old name is free and the new one is taken.
        assertEquals(0, repository.countByName("Passport"));
        assertEquals(1, repository.countByName("Visa"));
        assertEquals("Visa", repository.findDocument("content://docs/1").getDocumentName());
    }

    @Test
    public void newDocumentNameTakesTheFirstFreeNumber() {
        // Default names are the localized text_doc_name string, a space, and a number.
        String prefix = context.getString(R.string.text_doc_name) + " ";
        repository.insertDocument(prefix + "1", "content://docs/1", "image/jpeg", true);
        repository.insertDocument(prefix + "2", "content://docs/2", "image/jpeg", true);

        // With numbers 1 and 2 already used, createNewDocumentName answers with 3.
        assertEquals(prefix + "3", CommonUtils.createNewDocumentName(context));
    }
}
