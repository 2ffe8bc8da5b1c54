/*
 * Checks the favourites limit: up to eight documents can be marked, a ninth is refused, and
 * removing one frees a slot. The documents come from insertDocuments, whose ids feed addFavourite
 * and removeFavourite.
 */
package com.coloros.oppodocvault.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * addFavourite marks a favourite and removeFavourite unmarks one; countFavourites counts the
 * favourites and getFavouriteDocuments lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends RepositoryTestBase {

    @Test
    public void atMostEightDocumentsAreFavourites() {
        int[] ids = insertDocuments(9);
        for (int i = 0; i < 8; i++) {
            assertTrue(repository.addFavourite(ids[i]));
        }

        // The ninth addFavourite returns false and changes nothing: both the count and the list
        // stay at 8.
        assertFalse(repository.addFavourite(ids[8]));
        assertEquals(8, repository.countFavourites());
        assertEquals(8, await(repository.getFavouriteDocuments()).size());
    }

    @Test
    public void removingAFavouriteMakesRoomForAnother() {
        int[] ids = insertDocuments(9);
        for (int i = 0; i < 8; i++) {
            repository.addFavourite(ids[i]);
        }

        assertTrue(repository.removeFavourite(ids[0]));
        assertEquals(7, repository.countFavourites());
        // With 7 favourites the ninth document now fits, and the removed id must no longer be
        // listed.
        assertTrue(repository.addFavourite(ids[8]));
        for (DocumentEntity favourite : await(repository.getFavouriteDocuments())) {
            assertTrue(favourite.getId() != ids[0]);
        }
    }

    /**
     * Inserts count local documents with distinct URIs and looks each id up by its URI, since
     * insertDocument returns only a boolean.
     */
    private int[] insertDocuments(int count) {
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            repository.insertDocument("Document " + i, "content://docs/" + i, "image/jpeg", true);
            ids[i] = repository.findDocument("content://docs/" + i).getId();
        }
        return ids;
    }
}
