/*
 * Runs the category SQL against a RoomDatabase. insert and deleteByName each run in their own
 * transaction, using an adapter or a statement that is prepared once in the constructor and
 * reused. countByName takes a pooled query per call and releases it at once. getAll returns
 * LiveData that the invalidation tracker re-runs whenever _Category changes. Every blocking method
 * checks that it is not inside a suspending transaction before touching the database.
 */
package com.coloros.oppodocvault.repository.db.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.lifecycle.LiveData;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.coloros.oppodocvault.repository.db.entities.IdNamePair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-style implementation of CategoryDao over the _Category table.
 */
public final class CategoryDaoImpl implements CategoryDao {
    private final RoomDatabase database;
    private final androidx.room.EntityInsertionAdapter<IdNamePair> insertionAdapter;
    private final SharedSQLiteStatement deleteByNameStatement;

    public CategoryDaoImpl(RoomDatabase __db) {
        this.database = __db;
        // Binds an IdNamePair into the insert statement. An id of 0 passes through nullif in the
        // SQL as NULL, so a new category built with id 0 gets a fresh key.
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<IdNamePair>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, IdNamePair value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
            }

            @Override
            public String createQuery() {
                // _name has a unique index. OR IGNORE skips a name that already exists, and the
                // insert then reports -1 instead of a row id.
                return "INSERT OR IGNORE INTO `_Category` (`_id`,`_name`) VALUES (nullif(?, 0),?)";
            }
        };
        // Prepared once and shared. deleteByName acquires it for each call and hands it back in
        // finally.
        this.deleteByNameStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM _Category WHERE _name = ?";
            }
        };
    }

    @Override
    public int countByName(String name) {
        // COUNT(_id) returns a single row even when nothing matches. Given the unique index on
        // _name, the result is 0 or 1, and a null name counts 0.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(_id) FROM _Category WHERE _name = ?", 1);
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        // Room's check that this blocking read is not made inside a suspending transaction; it
        // throws instead of running the query.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insert(IdNamePair category) {
        this.database.assertNotSuspendingTransaction();
        // The insert runs in its own transaction. If insertAndReturnId throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
        this.database.beginTransaction();
        try {
            long _result = this.insertionAdapter.insertAndReturnId(category);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData<List<IdNamePair>> getAll() {
        // Categories come back in the order they were created.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM _Category ORDER BY _id", 0);
        // The tracker watches _Category, so any insert or delete there makes active observers
        // receive a fresh list. The false flag means the query is not wrapped in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"_Category"}, false, new Callable<List<IdNamePair>>() {
            // The pooled statement stays out of the pool for the LiveData's whole life. It is
            // handed back only when the garbage collector reclaims this callable.
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<IdNamePair> call() throws Exception {
                Cursor _cursor = DBUtil.query(CategoryDaoImpl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "_name");
                    // A row with a NULL _name comes through as an IdNamePair with a null name.
                    List<IdNamePair> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(new IdNamePair(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName)));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public int deleteByName(String name) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.deleteByNameStatement.acquire();
        // A null name binds NULL, which `_name = ?` never matches, so nothing is deleted and 0 is
        // returned.
        if (name == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, name);
        }
        this.database.beginTransaction();
        try {
            // The number of removed rows. It is 0 or 1, since the names are unique.
            int _result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
            this.deleteByNameStatement.release(stmt);
        }
    }
}
