/*
 * Runs all document SQL against a RoomDatabase on behalf of DocumentDao. insert writes through an
 * EntityInsertionAdapter that binds a whole DocumentEntity. Each single-column update or delete
 * uses a SharedSQLiteStatement built once in the constructor. Every write runs in its own
 * transaction and returns the number of rows changed where the interface asks for it. Reads either
 * return LiveData built by the invalidation tracker over _Document, whose Callable maps cursor
 * rows to entities on each re-run, or read once on the caller's thread with the same mapping and
 * release the pooled query at once.
 */
package com.coloros.oppodocvault.repository.db.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.lifecycle.LiveData;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-style implementation of DocumentDao over the _Document table. Every query and write here
 * lists the same 19 columns, so a schema change has to touch the insert SQL, the insert binder,
 * the update SQL and every row mapping together.
 */
public final class DocumentDaoImpl implements DocumentDao {
    /**
     * Each write statement is built once in the constructor and kept in a field. Methods call
     * acquire() on the holder, bind, run, and pass the statement back to the holder's release() in
     * finally.
     */
    private final RoomDatabase database;
    /**
     * Binds all 19 columns of a DocumentEntity in column order and runs INSERT OR REPLACE. Within
     * this class only insert uses it.
     */
    private final androidx.room.EntityInsertionAdapter<DocumentEntity> insertionAdapter;
    private final EntityDeletionOrUpdateAdapter<DocumentEntity> updateAdapter;
    /**
     * Removes one row by _id; deleteById runs it.
     */
    private final SharedSQLiteStatement deleteStatement;
    /**
     * Sets the favourite flag and time together; setFavourite runs it.
     */
    private final SharedSQLiteStatement setFavouriteStatement;
    /**
     * Clears only the favourite flag; unsetFavourite runs it.
     */
    private final SharedSQLiteStatement unsetFavouriteStatement;
    /**
     * setFetched and clearFetched each acquire one of these two statements.
     */
    private final SharedSQLiteStatement setFetchedStatement;
    private final SharedSQLiteStatement clearFetchedStatement;
    private final SharedSQLiteStatement setUploadFailedStatement;
    private final SharedSQLiteStatement setUploadedStatement;
    private final SharedSQLiteStatement clearUploadedStatement;
    /**
     * Rewrites the name and the update time; updateName runs it.
     */
    private final SharedSQLiteStatement updateNameStatement;
    /**
     * Empties the table; deleteAll runs it.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * Rewrites only the category; updateCategory runs it.
     */
    private final SharedSQLiteStatement updateCategoryStatement;

    public DocumentDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<DocumentEntity>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, DocumentEntity value) {
                // Positions 1 to 19 must follow the column list in createQuery below. Only the
                // position numbers matter, not the order of the bind calls.
                stmt.bindLong(1, value.getId());
                // Each nullable string takes bindNull instead of bindString, because the
                // platform's bindString rejects null.
                if (value.getDocumentName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDocumentName());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                if (value.getDocumentUri() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDocumentUri());
                }
                if (value.getThumbnailUri() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getThumbnailUri());
                }
                if (value.getDate() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDate());
                }
                if (value.getMimeType() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getMimeType());
                }
                if (value.getCategory() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCategory());
                }
                // is_uploaded is bound as the int it is, not mapped to 0/1 like the flags that
                // follow. The statements in the constructor write 0, 1 and 2 into this column, so
                // converting it to a boolean would lose the value 2.
                stmt.bindLong(9, value.isUploaded());
                // Flags are written as 1 for true and 0 for false. The readers below treat any
                // nonzero value as true.
                stmt.bindLong(10, value.isLocal() ? 1 : 0);
                stmt.bindLong(11, value.isFavourite() ? 1 : 0);
                stmt.bindLong(12, value.isPdf() ? 1 : 0);
                stmt.bindLong(13, value.isFetched() ? 1 : 0);
                stmt.bindLong(14, value.isShouldRecommended() ? 1 : 0);
                stmt.bindLong(15, value.isIssued() ? 1 : 0);
                // mDocumentType at position 16 is a string like the earlier text columns, but it
                // sits among the numeric ones in the column list.
                if (value.getDocumentType() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getDocumentType());
                }
                // Both times are bound as raw longs, so an unset time is stored as 0, not as NULL.
                stmt.bindLong(17, value.getFavouriteTime());
                stmt.bindLong(18, value.getDocumentUpdateTime());
                // Selected, the last column, is stored like the other flags. A selection state
                // saved through insert is therefore read back by every reader below.
                stmt.bindLong(19, value.isSelected() ? 1 : 0);
            }

            @Override
            public String createQuery() {
                // The id goes through nullif(?, 0), so an entity whose id is still 0 is written
                // with a NULL _id, and the table's own key rules decide the key. Any other id is
                // written as given. With OR REPLACE, a nonzero id that already exists replaces
                // that whole row, which is why all 19 columns are bound and not just the changed
                // ones.
                return "INSERT OR REPLACE INTO `_Document` (`_id`,`document_name`,`description`,`document_uri`,`thumbnail_uri`,`_date`,`mime_type`,`category`,`is_uploaded`,`is_local`,`is_favourite`,`is_pdf`,`is_fetched`,`should_recommend`,`is_issued`,`mDocumentType`,`favourite_time`,`document_update_time`,`Selected`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DocumentEntity>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, DocumentEntity value) {
                // Positions 1 to 19 follow the SET list below in the same order as the insert
                // binder, so the two bind blocks have to change together.
                stmt.bindLong(1, value.getId());
                if (value.getDocumentName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getDocumentName());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDescription());
                }
                if (value.getDocumentUri() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getDocumentUri());
                }
                if (value.getThumbnailUri() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getThumbnailUri());
                }
                if (value.getDate() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDate());
                }
                if (value.getMimeType() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getMimeType());
                }
                if (value.getCategory() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getCategory());
                }
                stmt.bindLong(9, value.isUploaded());
                stmt.bindLong(10, value.isLocal() ? 1 : 0);
                stmt.bindLong(11, value.isFavourite() ? 1 : 0);
                stmt.bindLong(12, value.isPdf() ? 1 : 0);
                stmt.bindLong(13, value.isFetched() ? 1 : 0);
                stmt.bindLong(14, value.isShouldRecommended() ? 1 : 0);
                stmt.bindLong(15, value.isIssued() ? 1 : 0);
                if (value.getDocumentType() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getDocumentType());
                }
                stmt.bindLong(17, value.getFavouriteTime());
                stmt.bindLong(18, value.getDocumentUpdateTime());
                stmt.bindLong(19, value.isSelected() ? 1 : 0);
                // Position 20 is the WHERE _id, and only this one decides which row changes;
                // position 1 writes the same id back into _id.
                stmt.bindLong(20, value.getId());
            }

            @Override
            public String createQuery() {
                // OR ABORT means a constraint conflict stops this statement instead of replacing a
                // row. There are 20 placeholders: the first 19 follow the SET list in column
                // order, and the 20th is the WHERE _id, so the id is bound twice.
                return "UPDATE OR ABORT `_Document` SET `_id` = ?,`document_name` = ?,`description` = ?,`document_uri` = ?,`thumbnail_uri` = ?,`_date` = ?,`mime_type` = ?,`category` = ?,`is_uploaded` = ?,`is_local` = ?,`is_favourite` = ?,`is_pdf` = ?,`is_fetched` = ?,`should_recommend` = ?,`is_issued` = ?,`mDocumentType` = ?,`favourite_time` = ?,`document_update_time` = ?,`Selected` = ? WHERE `_id` = ?";
            }
        };
        // _id is the key matched here, so deleteById removes at most the one row with that id.
        this.deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM _Document WHERE _id = ?";
            }
        };
        this.setFavouriteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Favouriting stamps favourite_time. getFavouriteDocuments sorts on that column
                // descending, so favouriting again moves a document back to the top.
                return "UPDATE _Document SET is_favourite = 1, favourite_time = ? WHERE _id = ?";
            }
        };
        this.unsetFavouriteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // favourite_time is left as it was. The row still carries its old time, but
                // is_favourite = 0 keeps it out of every favourite query and out of
                // getFavouriteCount.
                return "UPDATE _Document SET is_favourite = 0 WHERE _id = ?";
            }
        };
        this.setFetchedStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // `_document` here and `_Document` elsewhere name the same table, because SQLite
                // table names are case-insensitive.
                return "UPDATE _document SET is_fetched = 1, document_update_time = ? WHERE _id = ?";
            }
        };
        // The same shape as the setFetched statement with 0 instead of 1, so clearing the flag
        // also refreshes document_update_time.
        this.clearFetchedStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE _Document SET is_fetched = 0, document_update_time = ? WHERE _id = ?";
            }
        };
        this.setUploadFailedStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The three is_uploaded statements write 2, 1 and 0. This is why the column is
                // carried as an int through insert and every reader.
                return "UPDATE _Document SET is_uploaded = 2 WHERE _id = ?";
            }
        };
        this.setUploadedStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE _Document SET is_uploaded = 1 WHERE _id = ?";
            }
        };
        this.clearUploadedStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE _Document SET is_uploaded = 0 WHERE _id = ?";
            }
        };
        this.updateNameStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Renaming also writes document_update_time, so a renamed fetched document moves
                // to the front of getFetchedDocuments.
                return "UPDATE _Document SET document_name = ?, document_update_time = ? WHERE _id = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row in _Document is removed.
                return "DELETE FROM _Document";
            }
        };
        // Writes only category and leaves document_update_time as it was, so recategorising a
        // document does not reorder getFetchedDocuments.
        this.updateCategoryStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE _Document SET category = ? WHERE _id = ?";
            }
        };
    }

    @Override
    public long insert(DocumentEntity document) {
        // setTransactionSuccessful() sits inside try, after the write, so it is skipped when the
        // write throws. endTransaction() in finally runs either way.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // insertAndReturnId returns the id SQLite assigned to the written row.
            long _result = this.insertionAdapter.insertAndReturnId(document);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteById(int id) {
        // The statement is bound before try. Its hand-back to deleteStatement sits in finally,
        // after endTransaction(), so it happens on both success and failure.
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.deleteStatement.acquire();
        // Binding happens before beginTransaction, so a failure in acquire or bind leaves no
        // transaction open.
        stmt.bindLong(1, id);
        this.database.beginTransaction();
        try {
            // The number of rows deleted. It is 0 when no document has this id, so a caller can
            // tell a missing row from a removed one.
            int _result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(stmt);
        }
    }

    @Override
    public int setFavourite(int id, long favouriteTime) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.setFavouriteStatement.acquire();
        // Bind positions follow the placeholders in the SQL: favouriteTime is ?1 and id is ?2.
        // Swapping the two calls would compile and match the time against _id.
        stmt.bindLong(1, favouriteTime);
        stmt.bindLong(2, id);
        this.database.beginTransaction();
        try {
            // 0 when no row has the id; favouriteTime is then not stored anywhere.
            int _result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.setFavouriteStatement.release(stmt);
        }
    }

    @Override
    public int unsetFavourite(int id) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.unsetFavouriteStatement.acquire();
        stmt.bindLong(1, id);
        this.database.beginTransaction();
        try {
            // 0 when no row has this id. Unsetting an already unfavourited row still returns 1,
            // because SQLite counts the rows matched by WHERE even when no value changes.
            int _result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.unsetFavouriteStatement.release(stmt);
        }
    }

    @Override
    public int setFetched(int id, long updateTime) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.setFetchedStatement.acquire();
        // The time is ?1 and the id is ?2, in the same order as setFavourite.
        stmt.bindLong(1, updateTime);
        stmt.bindLong(2, id);
        this.database.beginTransaction();
        try {
            // updateTime becomes the new document_update_time, so getFetchedDocuments lists this
            // document by that time. With times 100 and 200 on two fetched rows, the row with 200
            // comes first.
            int _result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.setFetchedStatement.release(stmt);
        }
    }

    @Override
    public int clearFetched(int id, long updateTime) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.clearFetchedStatement.acquire();
        // The binding order matches setFetched. Only the value written to is_fetched differs.
        stmt.bindLong(1, updateTime);
        stmt.bindLong(2, id);
        this.database.beginTransaction();
        try {
            // After this the row leaves getFetchedDocuments. If its is_local is 0, it joins
            // getUnfetchedRemoteDocuments, placed by the updateTime written here.
            int _result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.clearFetchedStatement.release(stmt);
        }
    }

    @Override
    public int updateName(int id, String name, long updateTime) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.updateNameStatement.acquire();
        // A null name is bound as SQL NULL, so the row's document_name becomes NULL. No equality
        // query in this class can match such a row afterwards, since `= NULL` is never true.
        if (name == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, name);
        }
        // The placeholder order is name, time, id, matching the SET list and then the WHERE.
        stmt.bindLong(2, updateTime);
        stmt.bindLong(3, id);
        this.database.beginTransaction();
        try {
            // An empty string, unlike null, is stored as is and is then matched by countByName("")
            // and getDocumentByName("").
            int _result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.updateNameStatement.release(stmt);
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // The count of removed rows is discarded. The method returns nothing, even when the
            // table was already empty.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(stmt);
        }
    }

    @Override
    public void updateCategory(int id, String category) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.updateCategoryStatement.acquire();
        // A null category writes NULL. The category queries below compare with `=`, so that row
        // then drops out of every category list and count.
        if (category == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, category);
        }
        // The id is ?2, after the category, because the WHERE comes last in the SQL.
        stmt.bindLong(2, id);
        this.database.beginTransaction();
        try {
            // The change count is discarded, so the caller cannot tell whether any row had this
            // id.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.updateCategoryStatement.release(stmt);
        }
    }

    @Override
    public LiveData<List<DocumentEntity>> getFetchedDocuments() {
        // The SQL is fixed and has no parameters. Rows come back with the newest
        // document_update_time first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM _Document WHERE is_fetched = 1 ORDER BY document_update_time DESC", 0);
        // call() opens a fresh cursor on every run and closes it in finally. _statement is shared
        // by all runs, and its release() is invoked only from finalize, not after each query. The same
        // bound statement therefore serves this callable for its whole life.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"_Document"}, false, new Callable<List<DocumentEntity>>() {
            // The garbage collector calls finalize only once the LiveData holding this callable is
            // gone, so until then every invalidation reuses the same statement.
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<DocumentEntity> call() throws Exception {
                // A fresh cursor is opened on every invalidation. The false flag means the query
                // is not wrapped in a transaction, and null means there is no cancellation signal.
                Cursor _cursor = DBUtil.query(DocumentDaoImpl.this.database, _statement, false, null);
                List<DocumentEntity> _result;
                try {
                    // Column indexes are looked up by name on each run, so the table's physical
                    // column order does not matter. A missing column makes getColumnIndexOrThrow
                    // throw, and that run fails.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "document_name");
                    int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    int _cursorIndexOfDocumentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "document_uri");
                    int _cursorIndexOfThumbnailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_uri");
                    int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_date");
                    int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
                    int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
                    int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
                    int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
                    int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
                    int _cursorIndexOfIsPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pdf");
                    int _cursorIndexOfIsFetched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fetched");
                    int _cursorIndexOfShouldRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "should_recommend");
                    int _cursorIndexOfIsIssued = CursorUtil.getColumnIndexOrThrow(_cursor, "is_issued");
                    int _cursorIndexOfMDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mDocumentType");
                    int _cursorIndexOfFavouriteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite_time");
                    int _cursorIndexOfDocumentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "document_update_time");
                    int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "Selected");
                    // getCount() only pre-sizes the list. The loop still stops when moveToNext()
                    // returns false, so an empty result yields an empty list, not null.
                    _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // Three flags are declared here and assigned in if/else blocks below,
                        // while the others are assigned inline. Both forms give true for any
                        // nonzero value.
                        boolean _tmpSelected;
                        boolean _tmpIsIssued;
                        boolean _tmpIsShouldRecommend;
                        // getString returns null for a NULL column, so every string field of the
                        // entity may be null.
                        String _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
                        String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        String _tmpDocumentUri = _cursor.getString(_cursorIndexOfDocumentUri);
                        String _tmpThumbnailUri = _cursor.getString(_cursorIndexOfThumbnailUri);
                        String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        // is_uploaded stays an int here, so all three stored states reach the
                        // entity unchanged.
                        int _tmpIsUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
                        boolean _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                        boolean _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0;
                        boolean _tmpIsPdf = _cursor.getInt(_cursorIndexOfIsPdf) != 0;
                        boolean _tmpIsFetched = _cursor.getInt(_cursorIndexOfIsFetched) != 0;
                        if (_cursor.getInt(_cursorIndexOfShouldRecommend) != 0) {
                            _tmpIsShouldRecommend = true;
                        } else {
                            _tmpIsShouldRecommend = false;
                        }
                        if (_cursor.getInt(_cursorIndexOfIsIssued) != 0) {
                            _tmpIsIssued = true;
                        } else {
                            _tmpIsIssued = false;
                        }
                        // The constructor order differs from the column order. is_issued comes
                        // before should_recommend, and document_update_time comes before
                        // favourite_time. Each pair has the same type, so swapping them still
                        // compiles but silently mixes the values. The same mapping is repeated in
                        // every reader below.
                        DocumentEntity _item = new DocumentEntity(_tmpDocumentName, _tmpDescription, _tmpDocumentUri, _tmpThumbnailUri, _tmpDate, _tmpMimeType, _tmpIsUploaded, _tmpIsLocal, _tmpIsFavourite, _tmpIsPdf, _tmpIsFetched, _tmpIsIssued, _tmpIsShouldRecommend, _cursor.getLong(_cursorIndexOfDocumentUpdateTime), _cursor.getLong(_cursorIndexOfFavouriteTime), _tmpCategory);
                        // _id, mDocumentType and Selected are not constructor arguments. They are
                        // set on the entity after it is built.
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        // mDocumentType may come back null, like the constructor's string
                        // arguments.
                        _item.setDocumentType(_cursor.getString(_cursorIndexOfMDocumentType));
                        if (_cursor.getInt(_cursorIndexOfSelected) != 0) {
                            _tmpSelected = true;
                        } else {
                            _tmpSelected = false;
                        }
                        _item.setSelected(_tmpSelected);
                        // Rows are appended in cursor order, so the ORDER BY in the SQL decides
                        // the list order.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every path, including when a column lookup throws.
                    // The statement is not released here, because the next invalidation reuses it.
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public int countByName(String name) {
        // With a null name the parameter is NULL, and `document_name = NULL` is never true in SQL.
        // A null name therefore counts 0 and does not count the rows whose name is NULL.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) from _Document WHERE document_name = ?", 1);
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        // The check runs after binding but before the query, so a call from the wrong context
        // throws before any cursor is opened.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // COUNT always yields one row, so moveToFirst normally succeeds. The 0 covers an empty
            // cursor.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            // Released in finally, right after the single read. Unlike the LiveData readers, this
            // pooled query is not kept.
            _statement.release();
        }
    }

    @Override
    public LiveData<List<DocumentEntity>> getIssuedDocuments() {
        // There is no ORDER BY, so the order of issued documents is unspecified.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM _Document WHERE is_issued = 1", 0);
        // Any write to _Document, not only a change to is_issued, makes this LiveData run the
        // query again for its active observers.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"_Document"}, false, new Callable<List<DocumentEntity>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<DocumentEntity> call() throws Exception {
                // Each run opens its own cursor with the same bound statement. The statement has
                // no parameters, so every run reads the same filter.
                Cursor _cursor = DBUtil.query(DocumentDaoImpl.this.database, _statement, false, null);
                List<DocumentEntity> _result;
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "document_name");
                    int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    int _cursorIndexOfDocumentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "document_uri");
                    int _cursorIndexOfThumbnailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_uri");
                    int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_date");
                    int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
                    int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
                    int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
                    int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
                    int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
                    int _cursorIndexOfIsPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pdf");
                    int _cursorIndexOfIsFetched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fetched");
                    int _cursorIndexOfShouldRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "should_recommend");
                    int _cursorIndexOfIsIssued = CursorUtil.getColumnIndexOrThrow(_cursor, "is_issued");
                    int _cursorIndexOfMDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mDocumentType");
                    int _cursorIndexOfFavouriteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite_time");
                    int _cursorIndexOfDocumentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "document_update_time");
                    int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "Selected");
                    _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        boolean _tmpSelected;
                        boolean _tmpIsIssued;
                        boolean _tmpIsShouldRecommend;
                        String _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
                        String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        String _tmpDocumentUri = _cursor.getString(_cursorIndexOfDocumentUri);
                        String _tmpThumbnailUri = _cursor.getString(_cursorIndexOfThumbnailUri);
                        String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        int _tmpIsUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
                        boolean _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                        boolean _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0;
                        boolean _tmpIsPdf = _cursor.getInt(_cursorIndexOfIsPdf) != 0;
                        boolean _tmpIsFetched = _cursor.getInt(_cursorIndexOfIsFetched) != 0;
                        // Any nonzero is_issued maps to true, but the WHERE clause only picks rows
                        // equal to 1. A row holding another nonzero value would map to true and
                        // still not be listed here.
                        if (_cursor.getInt(_cursorIndexOfShouldRecommend) != 0) {
                            _tmpIsShouldRecommend = true;
                        } else {
                            _tmpIsShouldRecommend = false;
                        }
                        if (_cursor.getInt(_cursorIndexOfIsIssued) != 0) {
                            _tmpIsIssued = true;
                        } else {
                            _tmpIsIssued = false;
                        }
                        // Every entity in this list has isIssued true, because of the is_issued =
                        // 1 filter.
                        DocumentEntity _item = new DocumentEntity(_tmpDocumentName, _tmpDescription, _tmpDocumentUri, _tmpThumbnailUri, _tmpDate, _tmpMimeType, _tmpIsUploaded, _tmpIsLocal, _tmpIsFavourite, _tmpIsPdf, _tmpIsFetched, _tmpIsIssued, _tmpIsShouldRecommend, _cursor.getLong(_cursorIndexOfDocumentUpdateTime), _cursor.getLong(_cursorIndexOfFavouriteTime), _tmpCategory);
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _item.setDocumentType(_cursor.getString(_cursorIndexOfMDocumentType));
                        if (_cursor.getInt(_cursorIndexOfSelected) != 0) {
                            _tmpSelected = true;
                        } else {
                            _tmpSelected = false;
                        }
                        _item.setSelected(_tmpSelected);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing here frees the cursor's window before the list is handed to
                    // observers.
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public LiveData<List<DocumentEntity>> getRecommendedDocuments() {
        // Issued rows are excluded, so a document with both flags set appears in the issued list
        // and never in the recommended list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM _Document WHERE should_recommend = 1 AND is_issued = 0", 0);
        // Any change to is_issued or should_recommend, through insert or any other write, re-runs
        // the filter. A document can therefore move from this list to the issued one without
        // another call.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"_Document"}, false, new Callable<List<DocumentEntity>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<DocumentEntity> call() throws Exception {
                Cursor _cursor = DBUtil.query(DocumentDaoImpl.this.database, _statement, false, null);
                List<DocumentEntity> _result;
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "document_name");
                    int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    int _cursorIndexOfDocumentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "document_uri");
                    int _cursorIndexOfThumbnailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_uri");
                    int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_date");
                    int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
                    int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
                    int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
                    int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
                    int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
                    int _cursorIndexOfIsPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pdf");
                    int _cursorIndexOfIsFetched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fetched");
                    int _cursorIndexOfShouldRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "should_recommend");
                    int _cursorIndexOfIsIssued = CursorUtil.getColumnIndexOrThrow(_cursor, "is_issued");
                    int _cursorIndexOfMDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mDocumentType");
                    int _cursorIndexOfFavouriteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite_time");
                    int _cursorIndexOfDocumentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "document_update_time");
                    int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "Selected");
                    _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        boolean _tmpSelected;
                        boolean _tmpIsIssued;
                        boolean _tmpIsShouldRecommend;
                        String _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
                        String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        String _tmpDocumentUri = _cursor.getString(_cursorIndexOfDocumentUri);
                        String _tmpThumbnailUri = _cursor.getString(_cursorIndexOfThumbnailUri);
                        String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        int _tmpIsUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
                        boolean _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                        boolean _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0;
                        boolean _tmpIsPdf = _cursor.getInt(_cursorIndexOfIsPdf) != 0;
                        boolean _tmpIsFetched = _cursor.getInt(_cursorIndexOfIsFetched) != 0;
                        if (_cursor.getInt(_cursorIndexOfShouldRecommend) != 0) {
                            _tmpIsShouldRecommend = true;
                        } else {
                            _tmpIsShouldRecommend = false;
                        }
                        if (_cursor.getInt(_cursorIndexOfIsIssued) != 0) {
                            _tmpIsIssued = true;
                        } else {
                            _tmpIsIssued = false;
                        }
                        // Every entity here has isIssued false and isShouldRecommended true, so
                        // callers need not check either flag again.
                        DocumentEntity _item = new DocumentEntity(_tmpDocumentName, _tmpDescription, _tmpDocumentUri, _tmpThumbnailUri, _tmpDate, _tmpMimeType, _tmpIsUploaded, _tmpIsLocal, _tmpIsFavourite, _tmpIsPdf, _tmpIsFetched, _tmpIsIssued, _tmpIsShouldRecommend, _cursor.getLong(_cursorIndexOfDocumentUpdateTime), _cursor.getLong(_cursorIndexOfFavouriteTime), _tmpCategory);
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _item.setDocumentType(_cursor.getString(_cursorIndexOfMDocumentType));
                        if (_cursor.getInt(_cursorIndexOfSelected) != 0) {
                            _tmpSelected = true;
                        } else {
                            _tmpSelected = false;
                        }
                        _item.setSelected(_tmpSelected);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public LiveData<List<DocumentEntity>> getFavouriteDocuments() {
        // This is the same query as getFavouriteDocumentList, but observed through LiveData
        // instead of read once.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM _Document WHERE is_favourite = 1 ORDER BY favourite_time DESC", 0);
        // Re-runs on any change to _Document, setFavourite and unsetFavourite included, so a
        // toggled document enters or leaves the list without another call.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"_Document"}, false, new Callable<List<DocumentEntity>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<DocumentEntity> call() throws Exception {
                Cursor _cursor = DBUtil.query(DocumentDaoImpl.this.database, _statement, false, null);
                List<DocumentEntity> _result;
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "document_name");
                    int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    int _cursorIndexOfDocumentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "document_uri");
                    int _cursorIndexOfThumbnailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_uri");
                    int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_date");
                    int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
                    int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
                    int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
                    int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
                    int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
                    int _cursorIndexOfIsPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pdf");
                    int _cursorIndexOfIsFetched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fetched");
                    int _cursorIndexOfShouldRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "should_recommend");
                    int _cursorIndexOfIsIssued = CursorUtil.getColumnIndexOrThrow(_cursor, "is_issued");
                    int _cursorIndexOfMDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mDocumentType");
                    int _cursorIndexOfFavouriteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite_time");
                    int _cursorIndexOfDocumentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "document_update_time");
                    int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "Selected");
                    // Rows with the same favourite_time come back in an unspecified order relative
                    // to each other.
                    _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        boolean _tmpSelected;
                        boolean _tmpIsIssued;
                        boolean _tmpIsShouldRecommend;
                        String _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
                        String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        String _tmpDocumentUri = _cursor.getString(_cursorIndexOfDocumentUri);
                        String _tmpThumbnailUri = _cursor.getString(_cursorIndexOfThumbnailUri);
                        String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        int _tmpIsUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
                        boolean _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                        boolean _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0;
                        boolean _tmpIsPdf = _cursor.getInt(_cursorIndexOfIsPdf) != 0;
                        boolean _tmpIsFetched = _cursor.getInt(_cursorIndexOfIsFetched) != 0;
                        if (_cursor.getInt(_cursorIndexOfShouldRecommend) != 0) {
                            _tmpIsShouldRecommend = true;
                        } else {
                            _tmpIsShouldRecommend = false;
                        }
                        if (_cursor.getInt(_cursorIndexOfIsIssued) != 0) {
                            _tmpIsIssued = true;
                        } else {
                            _tmpIsIssued = false;
                        }
                        // Every entity here has isFavourite true, and its favourite time is the
                        // value written by the last setFavourite.
                        DocumentEntity _item = new DocumentEntity(_tmpDocumentName, _tmpDescription, _tmpDocumentUri, _tmpThumbnailUri, _tmpDate, _tmpMimeType, _tmpIsUploaded, _tmpIsLocal, _tmpIsFavourite, _tmpIsPdf, _tmpIsFetched, _tmpIsIssued, _tmpIsShouldRecommend, _cursor.getLong(_cursorIndexOfDocumentUpdateTime), _cursor.getLong(_cursorIndexOfFavouriteTime), _tmpCategory);
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _item.setDocumentType(_cursor.getString(_cursorIndexOfMDocumentType));
                        if (_cursor.getInt(_cursorIndexOfSelected) != 0) {
                            _tmpSelected = true;
                        } else {
                            _tmpSelected = false;
                        }
                        _item.setSelected(_tmpSelected);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public List<DocumentEntity> getFavouriteDocumentList() {
        // This is a one-shot read. The cursor is fully read into the list and closed before
        // return, so later changes to the table are not reflected.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM _Document WHERE is_favourite = 1 ORDER BY favourite_time DESC", 0);
        // The query runs on the calling thread and blocks until the list is built. Room rejects
        // such a call on the main thread unless the database allows main-thread queries.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        List<DocumentEntity> _result;
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "document_name");
            int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            int _cursorIndexOfDocumentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "document_uri");
            int _cursorIndexOfThumbnailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_uri");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_date");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
            int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
            int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
            int _cursorIndexOfIsPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pdf");
            int _cursorIndexOfIsFetched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fetched");
            int _cursorIndexOfShouldRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "should_recommend");
            int _cursorIndexOfIsIssued = CursorUtil.getColumnIndexOrThrow(_cursor, "is_issued");
            int _cursorIndexOfMDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mDocumentType");
            int _cursorIndexOfFavouriteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite_time");
            int _cursorIndexOfDocumentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "document_update_time");
            int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "Selected");
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                boolean _tmpSelected;
                boolean _tmpIsIssued;
                String _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
                String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                String _tmpDocumentUri = _cursor.getString(_cursorIndexOfDocumentUri);
                String _tmpThumbnailUri = _cursor.getString(_cursorIndexOfThumbnailUri);
                String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                int _tmpIsUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
                boolean _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                boolean _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0;
                boolean _tmpIsPdf = _cursor.getInt(_cursorIndexOfIsPdf) != 0;
                boolean _tmpIsFetched = _cursor.getInt(_cursorIndexOfIsFetched) != 0;
                // Here should_recommend is mapped inline instead of with the if/else used in the
                // LiveData readers; the result is the same.
                boolean _tmpIsShouldRecommend = _cursor.getInt(_cursorIndexOfShouldRecommend) != 0;
                if (_cursor.getInt(_cursorIndexOfIsIssued) != 0) {
                    _tmpIsIssued = true;
                } else {
                    _tmpIsIssued = false;
                }
                DocumentEntity _item = new DocumentEntity(_tmpDocumentName, _tmpDescription, _tmpDocumentUri, _tmpThumbnailUri, _tmpDate, _tmpMimeType, _tmpIsUploaded, _tmpIsLocal, _tmpIsFavourite, _tmpIsPdf, _tmpIsFetched, _tmpIsIssued, _tmpIsShouldRecommend, _cursor.getLong(_cursorIndexOfDocumentUpdateTime), _cursor.getLong(_cursorIndexOfFavouriteTime), _tmpCategory);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setDocumentType(_cursor.getString(_cursorIndexOfMDocumentType));
                if (_cursor.getInt(_cursorIndexOfSelected) != 0) {
                    _tmpSelected = true;
                } else {
                    _tmpSelected = false;
                }
                _item.setSelected(_tmpSelected);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            // The pooled statement goes back at once, because the list is fully built before
            // return.
            _statement.release();
        }
        // Returned after finally, so the list is complete and does not depend on the closed
        // cursor.
        return _result;
    }

    @Override
    public LiveData<DocumentEntity> getDocumentByName(String name) {
        // The name is bound once, before the LiveData is built. Every later run of call() repeats
        // the query with this same name, so a different name needs a new call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM _Document WHERE document_name = ?", 1);
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        // A Callable of a single DocumentEntity, so the LiveData emits one entity or null, never a
        // list.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"_Document"}, false, new Callable<DocumentEntity>() {
            @Override
            protected void finalize() {
                // Releasing puts the statement, with its bound name, back in the pool. Until then
                // each re-run queries the same name.
                _statement.release();
            }

            @Override
            public DocumentEntity call() throws Exception {
                // Starts as null and is replaced only when moveToFirst finds a row.
                DocumentEntity _result = null;
                Cursor _cursor = DBUtil.query(DocumentDaoImpl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "document_name");
                    int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    int _cursorIndexOfDocumentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "document_uri");
                    int _cursorIndexOfThumbnailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_uri");
                    int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_date");
                    int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
                    int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
                    int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
                    int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
                    int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
                    int _cursorIndexOfIsPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pdf");
                    int _cursorIndexOfIsFetched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fetched");
                    int _cursorIndexOfShouldRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "should_recommend");
                    int _cursorIndexOfIsIssued = CursorUtil.getColumnIndexOrThrow(_cursor, "is_issued");
                    int _cursorIndexOfMDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mDocumentType");
                    int _cursorIndexOfFavouriteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite_time");
                    int _cursorIndexOfDocumentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "document_update_time");
                    int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "Selected");
                    // Only the first row is used. The query has no ORDER BY, so when several
                    // documents share the name, which one comes back is unspecified. With no
                    // match, or with a null name, call() returns null.
                    if (_cursor.moveToFirst()) {
                        boolean _tmpSelected;
                        boolean _tmpIsIssued;
                        String _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
                        String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        String _tmpDocumentUri = _cursor.getString(_cursorIndexOfDocumentUri);
                        String _tmpThumbnailUri = _cursor.getString(_cursorIndexOfThumbnailUri);
                        String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        int _tmpIsUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
                        boolean _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                        boolean _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0;
                        boolean _tmpIsPdf = _cursor.getInt(_cursorIndexOfIsPdf) != 0;
                        boolean _tmpIsFetched = _cursor.getInt(_cursorIndexOfIsFetched) != 0;
                        boolean _tmpIsShouldRecommend = _cursor.getInt(_cursorIndexOfShouldRecommend) != 0;
                        if (_cursor.getInt(_cursorIndexOfIsIssued) != 0) {
                            _tmpIsIssued = true;
                        } else {
                            _tmpIsIssued = false;
                        }
                        DocumentEntity _item = new DocumentEntity(_tmpDocumentName, _tmpDescription, _tmpDocumentUri, _tmpThumbnailUri, _tmpDate, _tmpMimeType, _tmpIsUploaded, _tmpIsLocal, _tmpIsFavourite, _tmpIsPdf, _tmpIsFetched, _tmpIsIssued, _tmpIsShouldRecommend, _cursor.getLong(_cursorIndexOfDocumentUpdateTime), _cursor.getLong(_cursorIndexOfFavouriteTime), _tmpCategory);
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _item.setDocumentType(_cursor.getString(_cursorIndexOfMDocumentType));
                        if (_cursor.getInt(_cursorIndexOfSelected) != 0) {
                            _tmpSelected = true;
                        } else {
                            _tmpSelected = false;
                        }
                        _item.setSelected(_tmpSelected);
                        // Any further matching rows are left unread in the cursor, which finally
                        // closes.
                        _result = _item;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public LiveData<DocumentEntity> getDocumentByUri(String uri) {
        // The uri is bound once, as in getDocumentByName. A null uri never matches, so the
        // LiveData yields null.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM _Document WHERE document_uri = ?", 1);
        if (uri == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, uri);
        }
        // Re-runs on any write to _Document, so a document inserted later with this URI appears in
        // the next emission.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"_Document"}, false, new Callable<DocumentEntity>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public DocumentEntity call() throws Exception {
                // Starts as null, so an empty result or a null uri emits null.
                DocumentEntity _result = null;
                Cursor _cursor = DBUtil.query(DocumentDaoImpl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "document_name");
                    int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    int _cursorIndexOfDocumentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "document_uri");
                    int _cursorIndexOfThumbnailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_uri");
                    int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_date");
                    int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
                    int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
                    int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
                    int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
                    int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
                    int _cursorIndexOfIsPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pdf");
                    int _cursorIndexOfIsFetched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fetched");
                    int _cursorIndexOfShouldRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "should_recommend");
                    int _cursorIndexOfIsIssued = CursorUtil.getColumnIndexOrThrow(_cursor, "is_issued");
                    int _cursorIndexOfMDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mDocumentType");
                    int _cursorIndexOfFavouriteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite_time");
                    int _cursorIndexOfDocumentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "document_update_time");
                    int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "Selected");
                    // The first matching row wins, and there is no ORDER BY to decide between
                    // duplicate URIs.
                    if (_cursor.moveToFirst()) {
                        boolean _tmpSelected;
                        boolean _tmpIsIssued;
                        String _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
                        String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        String _tmpDocumentUri = _cursor.getString(_cursorIndexOfDocumentUri);
                        String _tmpThumbnailUri = _cursor.getString(_cursorIndexOfThumbnailUri);
                        String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        int _tmpIsUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
                        boolean _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                        boolean _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0;
                        boolean _tmpIsPdf = _cursor.getInt(_cursorIndexOfIsPdf) != 0;
                        boolean _tmpIsFetched = _cursor.getInt(_cursorIndexOfIsFetched) != 0;
                        boolean _tmpIsShouldRecommend = _cursor.getInt(_cursorIndexOfShouldRecommend) != 0;
                        if (_cursor.getInt(_cursorIndexOfIsIssued) != 0) {
                            _tmpIsIssued = true;
                        } else {
                            _tmpIsIssued = false;
                        }
                        DocumentEntity _item = new DocumentEntity(_tmpDocumentName, _tmpDescription, _tmpDocumentUri, _tmpThumbnailUri, _tmpDate, _tmpMimeType, _tmpIsUploaded, _tmpIsLocal, _tmpIsFavourite, _tmpIsPdf, _tmpIsFetched, _tmpIsIssued, _tmpIsShouldRecommend, _cursor.getLong(_cursorIndexOfDocumentUpdateTime), _cursor.getLong(_cursorIndexOfFavouriteTime), _tmpCategory);
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _item.setDocumentType(_cursor.getString(_cursorIndexOfMDocumentType));
                        if (_cursor.getInt(_cursorIndexOfSelected) != 0) {
                            _tmpSelected = true;
                        } else {
                            _tmpSelected = false;
                        }
                        _item.setSelected(_tmpSelected);
                        // Only this first row is mapped. A later change to a duplicate row that is
                        // not first does not change the emitted entity.
                        _result = _item;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public LiveData<List<DocumentEntity>> getUnfetchedRemoteDocuments() {
        // Only rows that are both not local and not fetched are returned, oldest
        // document_update_time first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM _Document WHERE is_local = 0 AND is_fetched = 0 ORDER BY document_update_time", 0);
        // Any write to _Document re-runs this filter. A setFetched on one of these rows drops it
        // from the next emission.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"_Document"}, false, new Callable<List<DocumentEntity>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<DocumentEntity> call() throws Exception {
                Cursor _cursor = DBUtil.query(DocumentDaoImpl.this.database, _statement, false, null);
                List<DocumentEntity> _result;
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "document_name");
                    int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    int _cursorIndexOfDocumentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "document_uri");
                    int _cursorIndexOfThumbnailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_uri");
                    int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_date");
                    int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
                    int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
                    int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
                    int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
                    int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
                    int _cursorIndexOfIsPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pdf");
                    int _cursorIndexOfIsFetched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fetched");
                    int _cursorIndexOfShouldRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "should_recommend");
                    int _cursorIndexOfIsIssued = CursorUtil.getColumnIndexOrThrow(_cursor, "is_issued");
                    int _cursorIndexOfMDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mDocumentType");
                    int _cursorIndexOfFavouriteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite_time");
                    int _cursorIndexOfDocumentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "document_update_time");
                    int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "Selected");
                    // Pre-sized from the cursor's count, but filled only by the loop below.
                    _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        boolean _tmpSelected;
                        boolean _tmpIsIssued;
                        boolean _tmpIsShouldRecommend;
                        String _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
                        String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        String _tmpDocumentUri = _cursor.getString(_cursorIndexOfDocumentUri);
                        String _tmpThumbnailUri = _cursor.getString(_cursorIndexOfThumbnailUri);
                        String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        int _tmpIsUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
                        boolean _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                        boolean _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0;
                        boolean _tmpIsPdf = _cursor.getInt(_cursorIndexOfIsPdf) != 0;
                        boolean _tmpIsFetched = _cursor.getInt(_cursorIndexOfIsFetched) != 0;
                        if (_cursor.getInt(_cursorIndexOfShouldRecommend) != 0) {
                            _tmpIsShouldRecommend = true;
                        } else {
                            _tmpIsShouldRecommend = false;
                        }
                        if (_cursor.getInt(_cursorIndexOfIsIssued) != 0) {
                            _tmpIsIssued = true;
                        } else {
                            _tmpIsIssued = false;
                        }
                        // Every entity here has both isLocal and isFetched false.
                        DocumentEntity _item = new DocumentEntity(_tmpDocumentName, _tmpDescription, _tmpDocumentUri, _tmpThumbnailUri, _tmpDate, _tmpMimeType, _tmpIsUploaded, _tmpIsLocal, _tmpIsFavourite, _tmpIsPdf, _tmpIsFetched, _tmpIsIssued, _tmpIsShouldRecommend, _cursor.getLong(_cursorIndexOfDocumentUpdateTime), _cursor.getLong(_cursorIndexOfFavouriteTime), _tmpCategory);
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _item.setDocumentType(_cursor.getString(_cursorIndexOfMDocumentType));
                        if (_cursor.getInt(_cursorIndexOfSelected) != 0) {
                            _tmpSelected = true;
                        } else {
                            _tmpSelected = false;
                        }
                        _item.setSelected(_tmpSelected);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public int getFavouriteCount() {
        // COUNT(_id) skips rows whose _id is NULL, unlike the COUNT(*) in countByName.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(_id) FROM _Document WHERE is_favourite = 1", 0);
        // The same blocking check as the other one-shot reads; it throws inside a suspending
        // transaction.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // The count filters on is_favourite = 1 like the favourite lists, so a row changed by
            // unsetFavourite drops out of the count at once.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<DocumentEntity>> getDocumentsByCategory(String category) {
        // A null category binds NULL, which `category = ?` never matches, so the list is empty.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM _Document WHERE category = ?", 1);
        if (category == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, category);
        }
        // The category is bound once, before the LiveData is built. Every re-run lists the same
        // category, so showing another category needs a new call.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"_Document"}, false, new Callable<List<DocumentEntity>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<DocumentEntity> call() throws Exception {
                Cursor _cursor = DBUtil.query(DocumentDaoImpl.this.database, _statement, false, null);
                List<DocumentEntity> _result;
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "document_name");
                    int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    int _cursorIndexOfDocumentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "document_uri");
                    int _cursorIndexOfThumbnailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_uri");
                    int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_date");
                    int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
                    int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
                    int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
                    int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
                    int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
                    int _cursorIndexOfIsPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pdf");
                    int _cursorIndexOfIsFetched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fetched");
                    int _cursorIndexOfShouldRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "should_recommend");
                    int _cursorIndexOfIsIssued = CursorUtil.getColumnIndexOrThrow(_cursor, "is_issued");
                    int _cursorIndexOfMDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mDocumentType");
                    int _cursorIndexOfFavouriteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite_time");
                    int _cursorIndexOfDocumentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "document_update_time");
                    int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "Selected");
                    // An unknown or null category gives an empty list here, not null.
                    _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        boolean _tmpSelected;
                        boolean _tmpIsIssued;
                        boolean _tmpIsShouldRecommend;
                        String _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
                        String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        String _tmpDocumentUri = _cursor.getString(_cursorIndexOfDocumentUri);
                        String _tmpThumbnailUri = _cursor.getString(_cursorIndexOfThumbnailUri);
                        String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                        String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                        String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                        int _tmpIsUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
                        boolean _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                        boolean _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0;
                        boolean _tmpIsPdf = _cursor.getInt(_cursorIndexOfIsPdf) != 0;
                        boolean _tmpIsFetched = _cursor.getInt(_cursorIndexOfIsFetched) != 0;
                        if (_cursor.getInt(_cursorIndexOfShouldRecommend) != 0) {
                            _tmpIsShouldRecommend = true;
                        } else {
                            _tmpIsShouldRecommend = false;
                        }
                        if (_cursor.getInt(_cursorIndexOfIsIssued) != 0) {
                            _tmpIsIssued = true;
                        } else {
                            _tmpIsIssued = false;
                        }
                        // Every entity here carries exactly the requested category string, because
                        // the filter compares with `=`.
                        DocumentEntity _item = new DocumentEntity(_tmpDocumentName, _tmpDescription, _tmpDocumentUri, _tmpThumbnailUri, _tmpDate, _tmpMimeType, _tmpIsUploaded, _tmpIsLocal, _tmpIsFavourite, _tmpIsPdf, _tmpIsFetched, _tmpIsIssued, _tmpIsShouldRecommend, _cursor.getLong(_cursorIndexOfDocumentUpdateTime), _cursor.getLong(_cursorIndexOfFavouriteTime), _tmpCategory);
                        _item.setId(_cursor.getInt(_cursorIndexOfId));
                        _item.setDocumentType(_cursor.getString(_cursorIndexOfMDocumentType));
                        if (_cursor.getInt(_cursorIndexOfSelected) != 0) {
                            _tmpSelected = true;
                        } else {
                            _tmpSelected = false;
                        }
                        _item.setSelected(_tmpSelected);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * This is the one-shot counterpart of getDocumentsByCategory, with the same null rule: a null
     * category gives an empty list.
     */
    @Override
    public List<DocumentEntity> getDocumentListByCategory(String category) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM _Document WHERE category = ?", 1);
        if (category == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, category);
        }
        // The query runs on the calling thread and blocks until the list is built.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        List<DocumentEntity> _result;
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "document_name");
            int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            int _cursorIndexOfDocumentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "document_uri");
            int _cursorIndexOfThumbnailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_uri");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_date");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
            int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
            int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
            int _cursorIndexOfIsPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pdf");
            int _cursorIndexOfIsFetched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fetched");
            int _cursorIndexOfShouldRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "should_recommend");
            int _cursorIndexOfIsIssued = CursorUtil.getColumnIndexOrThrow(_cursor, "is_issued");
            int _cursorIndexOfMDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mDocumentType");
            int _cursorIndexOfFavouriteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite_time");
            int _cursorIndexOfDocumentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "document_update_time");
            int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "Selected");
            // An unknown or null category gives an empty list here, not null.
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                boolean _tmpSelected;
                boolean _tmpIsIssued;
                String _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
                String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                String _tmpDocumentUri = _cursor.getString(_cursorIndexOfDocumentUri);
                String _tmpThumbnailUri = _cursor.getString(_cursorIndexOfThumbnailUri);
                String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                int _tmpIsUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
                boolean _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                boolean _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0;
                boolean _tmpIsPdf = _cursor.getInt(_cursorIndexOfIsPdf) != 0;
                boolean _tmpIsFetched = _cursor.getInt(_cursorIndexOfIsFetched) != 0;
                boolean _tmpIsShouldRecommend = _cursor.getInt(_cursorIndexOfShouldRecommend) != 0;
                if (_cursor.getInt(_cursorIndexOfIsIssued) != 0) {
                    _tmpIsIssued = true;
                } else {
                    _tmpIsIssued = false;
                }
                DocumentEntity _item = new DocumentEntity(_tmpDocumentName, _tmpDescription, _tmpDocumentUri, _tmpThumbnailUri, _tmpDate, _tmpMimeType, _tmpIsUploaded, _tmpIsLocal, _tmpIsFavourite, _tmpIsPdf, _tmpIsFetched, _tmpIsIssued, _tmpIsShouldRecommend, _cursor.getLong(_cursorIndexOfDocumentUpdateTime), _cursor.getLong(_cursorIndexOfFavouriteTime), _tmpCategory);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setDocumentType(_cursor.getString(_cursorIndexOfMDocumentType));
                if (_cursor.getInt(_cursorIndexOfSelected) != 0) {
                    _tmpSelected = true;
                } else {
                    _tmpSelected = false;
                }
                _item.setSelected(_tmpSelected);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            // Released at once, because the list is fully built before return and the statement is
            // not kept.
            _statement.release();
        }
        return _result;
    }

    @Override
    public int getIdByUri(String documentUri) {
        // Only _id is selected, so column 0 of the cursor is the id.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT _id from _Document WHERE document_uri = ?", 1);
        if (documentUri == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, documentUri);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // 0 is returned both when no row has this URI and when the URI is null. With several
            // matches, the first row's id is returned.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            // The pooled query is released right after the single read, on every path.
            _statement.release();
        }
    }

    @Override
    public List<DocumentEntity> getNonLocalDocumentList() {
        // Every row with is_local = 0 is returned, in unspecified order.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from _Document WHERE is_local = 0", 0);
        // The query runs on the calling thread and blocks until the list is built.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        List<DocumentEntity> _result;
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "document_name");
            int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            int _cursorIndexOfDocumentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "document_uri");
            int _cursorIndexOfThumbnailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_uri");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_date");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
            int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
            int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
            int _cursorIndexOfIsPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pdf");
            int _cursorIndexOfIsFetched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fetched");
            int _cursorIndexOfShouldRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "should_recommend");
            int _cursorIndexOfIsIssued = CursorUtil.getColumnIndexOrThrow(_cursor, "is_issued");
            int _cursorIndexOfMDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mDocumentType");
            int _cursorIndexOfFavouriteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite_time");
            int _cursorIndexOfDocumentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "document_update_time");
            int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "Selected");
            _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                boolean _tmpSelected;
                boolean _tmpIsIssued;
                String _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
                String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                String _tmpDocumentUri = _cursor.getString(_cursorIndexOfDocumentUri);
                String _tmpThumbnailUri = _cursor.getString(_cursorIndexOfThumbnailUri);
                String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                int _tmpIsUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
                boolean _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                boolean _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0;
                boolean _tmpIsPdf = _cursor.getInt(_cursorIndexOfIsPdf) != 0;
                boolean _tmpIsFetched = _cursor.getInt(_cursorIndexOfIsFetched) != 0;
                // should_recommend is mapped inline here, as in the other one-shot readers; the
                // result equals the if/else form.
                boolean _tmpIsShouldRecommend = _cursor.getInt(_cursorIndexOfShouldRecommend) != 0;
                if (_cursor.getInt(_cursorIndexOfIsIssued) != 0) {
                    _tmpIsIssued = true;
                } else {
                    _tmpIsIssued = false;
                }
                DocumentEntity _item = new DocumentEntity(_tmpDocumentName, _tmpDescription, _tmpDocumentUri, _tmpThumbnailUri, _tmpDate, _tmpMimeType, _tmpIsUploaded, _tmpIsLocal, _tmpIsFavourite, _tmpIsPdf, _tmpIsFetched, _tmpIsIssued, _tmpIsShouldRecommend, _cursor.getLong(_cursorIndexOfDocumentUpdateTime), _cursor.getLong(_cursorIndexOfFavouriteTime), _tmpCategory);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setDocumentType(_cursor.getString(_cursorIndexOfMDocumentType));
                if (_cursor.getInt(_cursorIndexOfSelected) != 0) {
                    _tmpSelected = true;
                } else {
                    _tmpSelected = false;
                }
                _item.setSelected(_tmpSelected);
                _result.add(_item);
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        // Every entity here has isLocal false; fetched and unfetched rows are both included.
        return _result;
    }

    @Override
    public DocumentEntity findDocumentByUri(String documentUri) {
        // The same query as getDocumentByUri, but read once on the calling thread instead of
        // observed.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * from _Document WHERE document_uri = ?", 1);
        if (documentUri == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, documentUri);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        DocumentEntity _result;
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfDocumentName = CursorUtil.getColumnIndexOrThrow(_cursor, "document_name");
            int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            int _cursorIndexOfDocumentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "document_uri");
            int _cursorIndexOfThumbnailUri = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_uri");
            int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "_date");
            int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
            int _cursorIndexOfIsUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_uploaded");
            int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "is_local");
            int _cursorIndexOfIsFavourite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_favourite");
            int _cursorIndexOfIsPdf = CursorUtil.getColumnIndexOrThrow(_cursor, "is_pdf");
            int _cursorIndexOfIsFetched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_fetched");
            int _cursorIndexOfShouldRecommend = CursorUtil.getColumnIndexOrThrow(_cursor, "should_recommend");
            int _cursorIndexOfIsIssued = CursorUtil.getColumnIndexOrThrow(_cursor, "is_issued");
            int _cursorIndexOfMDocumentType = CursorUtil.getColumnIndexOrThrow(_cursor, "mDocumentType");
            int _cursorIndexOfFavouriteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "favourite_time");
            int _cursorIndexOfDocumentUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "document_update_time");
            int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "Selected");
            // With no match, or a null URI, the result is null rather than an empty entity.
            if (_cursor.moveToFirst()) {
                boolean _tmpSelected;
                boolean _tmpIsIssued;
                String _tmpDocumentName = _cursor.getString(_cursorIndexOfDocumentName);
                String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                String _tmpDocumentUri = _cursor.getString(_cursorIndexOfDocumentUri);
                String _tmpThumbnailUri = _cursor.getString(_cursorIndexOfThumbnailUri);
                String _tmpDate = _cursor.getString(_cursorIndexOfDate);
                String _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                String _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
                int _tmpIsUploaded = _cursor.getInt(_cursorIndexOfIsUploaded);
                boolean _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                boolean _tmpIsFavourite = _cursor.getInt(_cursorIndexOfIsFavourite) != 0;
                boolean _tmpIsPdf = _cursor.getInt(_cursorIndexOfIsPdf) != 0;
                boolean _tmpIsFetched = _cursor.getInt(_cursorIndexOfIsFetched) != 0;
                boolean _tmpIsShouldRecommend = _cursor.getInt(_cursorIndexOfShouldRecommend) != 0;
                if (_cursor.getInt(_cursorIndexOfIsIssued) != 0) {
                    _tmpIsIssued = true;
                } else {
                    _tmpIsIssued = false;
                }
                DocumentEntity _item = new DocumentEntity(_tmpDocumentName, _tmpDescription, _tmpDocumentUri, _tmpThumbnailUri, _tmpDate, _tmpMimeType, _tmpIsUploaded, _tmpIsLocal, _tmpIsFavourite, _tmpIsPdf, _tmpIsFetched, _tmpIsIssued, _tmpIsShouldRecommend, _cursor.getLong(_cursorIndexOfDocumentUpdateTime), _cursor.getLong(_cursorIndexOfFavouriteTime), _tmpCategory);
                _item.setId(_cursor.getInt(_cursorIndexOfId));
                _item.setDocumentType(_cursor.getString(_cursorIndexOfMDocumentType));
                if (_cursor.getInt(_cursorIndexOfSelected) != 0) {
                    _tmpSelected = true;
                } else {
                    _tmpSelected = false;
                }
                _item.setSelected(_tmpSelected);
                // Only the first matching row is mapped; other rows with the same URI are not
                // read.
                _result = _item;
            } else {
                _result = null;
            }
        } finally {
            _cursor.close();
            // Released at once, because the entity is built before return and the statement is not
            // kept.
            _statement.release();
        }
        return _result;
    }

    @Override
    public Cursor getFetchedDocumentsCursor() {
        // The open cursor goes to the caller, who must close it. Unlike getFetchedDocuments this
        // query has no ORDER BY, so the row order is unspecified.
        return this.database.query(RoomSQLiteQuery.acquire("SELECT * FROM _Document WHERE is_fetched = 1", 0));
    }

    @Override
    public int countByCategory(String category) {
        // A null category counts 0, for the same reason as in countByName.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(_id) FROM _Document WHERE category = ?", 1);
        if (category == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, category);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // After updateCategory moves a document, it is counted under its new category on the
            // next call.
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long getDocumentUpdateTime(int id) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT document_update_time FROM _Document WHERE _id = ?", 1);
        // The id is bound as a long, so there is no null case here, unlike the string lookups.
        _statement.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // 0 is returned when no row has this id, which looks the same as a row whose stored
            // time is 0.
            return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
