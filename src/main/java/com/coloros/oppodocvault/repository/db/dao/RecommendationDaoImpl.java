package com.coloros.oppodocvault.repository.db.dao;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.lifecycle.LiveData;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.coloros.oppodocvault.repository.db.entities.IssuerEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-style implementation of RecommendationDao over the _Recommendation table. isFetched is 0
 * while a document type is still recommended and 1 once it has been fetched.
 */
public final class RecommendationDaoImpl implements RecommendationDao {
    private final RoomDatabase database;
    private final androidx.room.EntityInsertionAdapter<IssuerEntity> insertionAdapter;
    private final SharedSQLiteStatement markFetchedStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public RecommendationDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new androidx.room.EntityInsertionAdapter<IssuerEntity>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, IssuerEntity value) {
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                stmt.bindLong(3, value.getIsFetched());
            }

            @Override
            public String createQuery() {
                // An id of 0 becomes NULL, so the table assigns the next id.
                return "INSERT OR ABORT INTO `_Recommendation` (`_id`,`name`,`isFetched`) VALUES (nullif(?, 0),?,?)";
            }
        };
        this.markFetchedStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE _Recommendation SET isFetched = 1 WHERE name = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM _Recommendation";
            }
        };
    }

    @Override
    public LiveData<List<String>> getPendingNames() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT name FROM _Recommendation WHERE isFetched = 0 ORDER BY _id", 0);
        return this.database.getInvalidationTracker().createLiveData(new String[]{"_Recommendation"}, false, new Callable<List<String>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<String> call() throws Exception {
                Cursor _cursor = DBUtil.query(RecommendationDaoImpl.this.database, _statement, false, null);
                try {
                    List<String> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(_cursor.getString(0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public void markFetched(String name) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.markFetchedStatement.acquire();
        if (name == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, name);
        }
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.markFetchedStatement.release(stmt);
        }
    }

    @Override
    public int count() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(_id) FROM _Recommendation", 0);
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
    public long insert(IssuerEntity issuer) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            long _result = this.insertionAdapter.insertAndReturnId(issuer);
            this.database.setTransactionSuccessful();
            return _result;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData<Integer> countPending() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(_id) FROM _Recommendation WHERE isFetched = 0", 0);
        return this.database.getInvalidationTracker().createLiveData(new String[]{"_Recommendation"}, false, new Callable<Integer>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public Integer call() throws Exception {
                Cursor _cursor = DBUtil.query(RecommendationDaoImpl.this.database, _statement, false, null);
                try {
                    return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(stmt);
        }
    }
}
