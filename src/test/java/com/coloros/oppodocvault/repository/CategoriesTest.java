/*
 * Exercises user categories through the repository: creating, listing, refusing duplicates,
 * deleting, and moving a document between categories. Blocking calls and the LiveData from getTags
 * share one repository, and the LiveData is read through the base class's await.
 */
package com.coloros.oppodocvault.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.db.entities.IdNamePair;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * User categories are tags; getCategoryType tells whether a category name is taken, and
 * countByCategory counts the documents in a category.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends RepositoryTestBase {

    @Test
    public void categoryIsCreatedListedRefusedTwiceAndDeleted() {
        // 0 means the name is free. It turns to 1 once the tag exists and back to 0 after
        // deleteTag.
        assertEquals(0, repository.getCategoryType("Travel"));
        assertTrue(repository.insertTag("Travel"));
        List<IdNamePair> categories = await(repository.getTags());
        assertEquals(1, categories.size());
        assertEquals("Travel", categories.get(0).getName());

        assertEquals(1, repository.getCategoryType("Travel"));
        // A second insertTag with a taken name returns false instead of adding another row.
        assertFalse(repository.insertTag("Travel"));
        // Built-in titles count as taken too.
        assertEquals(1, repository.getCategoryType(context.getString(R.string.all_title)));

        assertTrue(repository.deleteTag("Travel"));
        assertEquals(0, repository.getCategoryType("Travel"));
        assertTrue(await(repository.getTags()).isEmpty());
    }

    @Test
    public void documentMovedIntoACategoryIsCountedThere() {
        repository.insertTag("Travel");
        repository.insertDocument("Passport", "content://docs/1", "image/jpeg", true);
        DocumentEntity document = repository.findDocument("content://docs/1");
        // New documents start in "All".
        assertEquals(1, repository.countByCategory("All"));

        // All counts as a category of its own here. Once the document is moved, it counts in
        // Travel only, and All drops from 1 to 0.
        repository.updateDocumentCategory(document, "Travel");

        assertEquals(0, repository.countByCategory("All"));
        assertEquals(1, repository.countByCategory("Travel"));
        assertEquals("Passport", repository.getDocumentListByCategory("Travel").get(0).getDocumentName());
    }
}
