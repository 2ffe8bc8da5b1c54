/*
 * Queries the vault's content provider the way another app would, then checks what it lists and
 * that the package exports it. Rows come from the repository inherited from RepositoryTestBase, so
 * inserts made through it appear in the next query.
 */
package com.coloros.oppodocvault.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.coloros.oppodocvault.repository.RepositoryTestBase;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.views.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Other apps read the vault's fetched documents (local ones included) through this provider.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentCountProviderTest extends RepositoryTestBase {

    private static final Uri DOCUMENTS = Uri.parse("content://com.coloros.docvault.provider/_Document");

    @Test
    public void providerListsTheFetchedDocuments() {
        repository.insertDocument("Passport", "content://docs/1", "image/jpeg", true);
        // An issued document saved with no fetch time. The first query shows it is left out until
        // it has one.
        repository.saveDocument(new DocumentEntity("Driving License", "issued/dl", true, false, true));

        // try-with-resources closes each cursor before the next query runs.
        try (Cursor cursor = context.getContentResolver().query(DOCUMENTS, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Passport", cursor.getString(cursor.getColumnIndexOrThrow("document_name")));
        }

        // Setting a fetch time on the issued document is what brings it into the listing, raising
        // the count from 1 to 2.
        repository.updateFetchTime(repository.findDocument("issued/dl").getId(), System.currentTimeMillis());
        try (Cursor cursor = context.getContentResolver().query(DOCUMENTS, null, null, null, null)) {
            assertEquals(2, cursor.getCount());
        }
    }

    /** The provider and the zero-page entry (WelcomeActivity) are written for other apps. */
    @Test
    public void providerAndZeroPageEntryAreOpenToOtherApps() throws Exception {
        PackageManager packageManager = context.getPackageManager();
        // Both flags are read from the installed package's entries. resolveContentProvider finds
        // the provider by the authority of DOCUMENTS.
        assertTrue(packageManager.resolveContentProvider(DOCUMENTS.getAuthority(), 0).exported);
        assertTrue(packageManager.getActivityInfo(new ComponentName(context, WelcomeActivity.class), 0).exported);
    }
}
