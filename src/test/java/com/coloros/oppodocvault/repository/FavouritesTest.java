package com.coloros.oppodocvault.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * canAddDocument marks a favourite and isDocumentLocal unmarks one; countDocuments counts the
 * favourites and getUploadedDocuments lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends RepositoryTestBase {

    @Test
    public void atMostEightDocumentsAreFavourites() {
        int[] ids = insertDocuments(9);
        for (int i = 0; i < 8; i++) {
            assertTrue(repository.canAddDocument(ids[i]));
        }

        assertFalse(repository.canAddDocument(ids[8]));
        assertEquals(8, repository.countDocuments());
        assertEquals(8, await(repository.getUploadedDocuments()).size());
    }

    @Test
    public void removingAFavouriteMakesRoomForAnother() {
        int[] ids = insertDocuments(9);
        for (int i = 0; i < 8; i++) {
            repository.canAddDocument(ids[i]);
        }

        assertTrue(repository.isDocumentLocal(ids[0]));
        assertEquals(7, repository.countDocuments());
        assertTrue(repository.canAddDocument(ids[8]));
        for (DocumentEntity favourite : await(repository.getUploadedDocuments())) {
            assertTrue(favourite.getId() != ids[0]);
        }
    }

    private int[] insertDocuments(int count) {
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            repository.insertDocument("Document " + i, "content://docs/" + i, "image/jpeg", true);
            ids[i] = repository.findDocument("content://docs/" + i).getId();
        }
        return ids;
    }
}
