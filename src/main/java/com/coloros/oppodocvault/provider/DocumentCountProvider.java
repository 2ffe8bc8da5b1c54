/*
 * Exposes the vault's document rows read-only to other apps through one content URI, the provider
 * authority followed by the path _Document. query opens the shared VaultDatabase on demand and
 * returns the document DAO's fetched-documents cursor, and getType gives the directory MIME type
 * for the same URI. Insert, delete and update change nothing.
 */
package com.coloros.oppodocvault.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.coloros.oppodocvault.repository.db.VaultDatabase;

public class DocumentCountProvider extends ContentProvider {

    private static final String AUTHORITY = "com.coloros.docvault.provider";
    private static final String DOCUMENTS = "_Document";
    private static final int MATCH_CODE = 101;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, DOCUMENTS, MATCH_CODE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        int code = URI_MATCHER.match(uri);
        switch (code) {

            case MATCH_CODE:
                // The context is null until the provider is attached; returning null then gives
                // the caller no cursor instead of an exception.
                Context context = getContext();
                if (context == null)
                    return null;
                VaultDatabase database = VaultDatabase.getInstance(context);
                final Cursor cursor = database.getDocumentDao().getFetchedDocumentsCursor();
                // Lets observers registered on this URI get a change notification through the
                // content resolver.
                cursor.setNotificationUri(context.getContentResolver(), uri);
                return cursor;
            default:
                throw new IllegalArgumentException(
                        "Unknown URI: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {

        int code = URI_MATCHER.match(uri);
        switch (code) {

            case MATCH_CODE:
                // For the matching URI this yields
                // vnd.android.cursor.dir/com.coloros.docvault.provider._Document.
                return "vnd.android.cursor.dir/" + AUTHORITY + "." + DOCUMENTS;

            default:
                throw new IllegalArgumentException(
                        "Unknown URI: " + uri);
        }
    }

    /**
     * Writes are not supported here: insert always returns null, and delete and update always
     * report 0 rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    /**
     * Returns true without opening the database; query opens it on first use.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
