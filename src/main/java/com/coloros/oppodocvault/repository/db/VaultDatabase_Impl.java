/*
 * Implements VaultDatabase on top of Room's open helper and invalidation tracker. createOpenHelper
 * supplies a delegate that creates the four tables and their indices, drops them for a destructive
 * migration, checks the stored schema against the expected columns and indices, and forwards
 * create, open and drop events to the registered callbacks. The four DAOs are created lazily, one
 * per database object. clearAllTables empties every table in one transaction and then reclaims
 * disk space.
 */
package com.coloros.oppodocvault.repository.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.coloros.oppodocvault.repository.db.dao.AuthenticationDao;
import com.coloros.oppodocvault.repository.db.dao.AuthenticationDaoImpl;
import com.coloros.oppodocvault.repository.db.dao.CategoryDao;
import com.coloros.oppodocvault.repository.db.dao.CategoryDaoImpl;
import com.coloros.oppodocvault.repository.db.dao.DocumentDao;
import com.coloros.oppodocvault.repository.db.dao.DocumentDaoImpl;
import com.coloros.oppodocvault.repository.db.dao.RecommendationDao;
import com.coloros.oppodocvault.repository.db.dao.RecommendationDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class VaultDatabase_Impl extends VaultDatabase {
    /**
     * Each DAO field is volatile and set once under the lock on this object; after that its getter
     * returns the same instance without locking.
     */
    private volatile AuthenticationDao _authenticationDao;

    private volatile DocumentDao _documentDao;

    private volatile RecommendationDao _recommendationDao;

    private volatile CategoryDao _categoryDao;

    /**
     * Delegate(1) declares schema version 1. The open helper it wraps is passed as the callback of
     * the SQLite helper, so it runs on every create, upgrade and open of the file.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first hash passed below must equal the identity_hash stored in room_master_table;
        // Room compares them when opening. The DDL here must also agree with the TableInfo checks
        // in onValidateSchema.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            // Runs when the file is new and after dropAllTables; IF NOT EXISTS makes a repeat run
            // change nothing.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Unlike the other three tables, _id here has no AUTOINCREMENT; validation expects
                // it as primary key position 1.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `_Authentication` (`_id` INTEGER NOT NULL, `access_token` TEXT NOT NULL, `refresh_token` TEXT NOT NULL, `expiry_time` INTEGER NOT NULL, `refresh_time` INTEGER NOT NULL, PRIMARY KEY(`_id`))");
                // Each column's type and nullability must match its TableInfo.Column entry in onValidateSchema.
                // For example, a column added here but not there fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `_Document` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `document_name` TEXT NOT NULL, `description` TEXT, `document_uri` TEXT, `thumbnail_uri` TEXT, `_date` TEXT, `mime_type` TEXT, `category` TEXT, `is_uploaded` INTEGER NOT NULL, `is_local` INTEGER NOT NULL, `is_favourite` INTEGER NOT NULL, `is_pdf` INTEGER NOT NULL, `is_fetched` INTEGER NOT NULL, `should_recommend` INTEGER NOT NULL, `is_issued` INTEGER NOT NULL, `mDocumentType` TEXT, `favourite_time` INTEGER NOT NULL, `document_update_time` INTEGER NOT NULL, `Selected` INTEGER NOT NULL)");
                // A plain index for lookups by name; validation expects this exact name with
                // unique set to false.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index__Document_document_name` ON `_Document` (`document_name`)");
                // Matches the three-column _Recommendation map in onValidateSchema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `_Recommendation` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `isFetched` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `_Category` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_name` TEXT NOT NULL)");
                // A second category with the same _name breaks this constraint; what the insert
                // does then depends on the conflict strategy in the DAO.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index__Category__name` ON `_Category` (`_name`)");
                // room_master_table is written last, after every table exists.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row under the same id, so running this again
                // overwrites the hash rather than adding a row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5e825ab24474592a15d4fe8010d01bf1')");
            }

            // With destructive fallback set in VaultDatabase, this runs when the stored version
            // has no migration, before createAllTables builds empty tables again.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `_Authentication`");
                _db.execSQL("DROP TABLE IF EXISTS `_Document`");
                _db.execSQL("DROP TABLE IF EXISTS `_Recommendation`");
                _db.execSQL("DROP TABLE IF EXISTS `_Category`");
                // mCallbacks may be null, so each loop over it is guarded.
                if (VaultDatabase_Impl.this.mCallbacks != null) {
                    // Callbacks run in the order they were added; VaultDatabase's openCallback
                    // does not override this hook.
                    for (int _i = 0, _size = VaultDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        VaultDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs only for a newly created file, after the tables exist.
                if (VaultDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = VaultDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        VaultDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Order: the field is assigned first, then internalInitInvalidationTracker(_db) runs,
                // then each mCallbacks entry.
                VaultDatabase_Impl.this.mDatabase = _db;
                // Room's change tracking needs the open database set on the field first; the
                // callbacks then run on a ready database.
                VaultDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (VaultDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = VaultDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        VaultDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Runs before any migration; createAllTables declares no FTS table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Compares each table on disk, read through TableInfo.read, with the expected
            // definition, and returns at the first mismatch with an Expected and Found text. A
            // false result stops the open with that message.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The capacity equals the column count and only sizes the map.
                final HashMap<String, TableInfo.Column> _columnsAuthentication = new HashMap<String, TableInfo.Column>(5);
                // Column arguments run name, type, not-null, primary key position, and default;
                // position 1 marks the only key column, 0 a non-key one, and null expects no
                // DEFAULT clause.
                _columnsAuthentication.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsAuthentication.put("access_token", new TableInfo.Column("access_token", "TEXT", true, 0, null, 1));
                _columnsAuthentication.put("refresh_token", new TableInfo.Column("refresh_token", "TEXT", true, 0, null, 1));
                _columnsAuthentication.put("expiry_time", new TableInfo.Column("expiry_time", "INTEGER", true, 0, null, 1));
                _columnsAuthentication.put("refresh_time", new TableInfo.Column("refresh_time", "INTEGER", true, 0, null, 1));
                // Empty sets: no foreign keys and no indices are expected on this table.
                final HashSet<TableInfo.ForeignKey> _foreignKeysAuthentication = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAuthentication = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAuthentication = new TableInfo("_Authentication", _columnsAuthentication, _foreignKeysAuthentication, _indicesAuthentication);
                final TableInfo _existingAuthentication = TableInfo.read(_db, "_Authentication");
                // The check fails on any difference in table name, columns, foreign keys or
                // indices.
                if (! _infoAuthentication.equals(_existingAuthentication)) {
                    return new RoomOpenHelper.ValidationResult(false, "_Authentication(com.coloros.oppodocvault.repository.db.entities.AuthenticationEntity).\n"
                            + " Expected:\n" + _infoAuthentication + "\n"
                            + " Found:\n" + _existingAuthentication);
                }
                // 19 columns, one per column in the _Document DDL.
                final HashMap<String, TableInfo.Column> _columnsDocument = new HashMap<String, TableInfo.Column>(19);
                _columnsDocument.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsDocument.put("document_name", new TableInfo.Column("document_name", "TEXT", true, 0, null, 1));
                // notNull false matches description being declared TEXT without NOT NULL.
                _columnsDocument.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsDocument.put("document_uri", new TableInfo.Column("document_uri", "TEXT", false, 0, null, 1));
                _columnsDocument.put("thumbnail_uri", new TableInfo.Column("thumbnail_uri", "TEXT", false, 0, null, 1));
                _columnsDocument.put("_date", new TableInfo.Column("_date", "TEXT", false, 0, null, 1));
                _columnsDocument.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, 1));
                _columnsDocument.put("category", new TableInfo.Column("category", "TEXT", false, 0, null, 1));
                _columnsDocument.put("is_uploaded", new TableInfo.Column("is_uploaded", "INTEGER", true, 0, null, 1));
                _columnsDocument.put("is_local", new TableInfo.Column("is_local", "INTEGER", true, 0, null, 1));
                _columnsDocument.put("is_favourite", new TableInfo.Column("is_favourite", "INTEGER", true, 0, null, 1));
                _columnsDocument.put("is_pdf", new TableInfo.Column("is_pdf", "INTEGER", true, 0, null, 1));
                _columnsDocument.put("is_fetched", new TableInfo.Column("is_fetched", "INTEGER", true, 0, null, 1));
                _columnsDocument.put("should_recommend", new TableInfo.Column("should_recommend", "INTEGER", true, 0, null, 1));
                _columnsDocument.put("is_issued", new TableInfo.Column("is_issued", "INTEGER", true, 0, null, 1));
                _columnsDocument.put("mDocumentType", new TableInfo.Column("mDocumentType", "TEXT", false, 0, null, 1));
                _columnsDocument.put("favourite_time", new TableInfo.Column("favourite_time", "INTEGER", true, 0, null, 1));
                _columnsDocument.put("document_update_time", new TableInfo.Column("document_update_time", "INTEGER", true, 0, null, 1));
                _columnsDocument.put("Selected", new TableInfo.Column("Selected", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDocument = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDocument = new HashSet<TableInfo.Index>(1);
                // false matches the plain CREATE INDEX; renaming the index in only one place fails
                // the check.
                _indicesDocument.add(new TableInfo.Index("index__Document_document_name", false, Arrays.asList("document_name")));
                final TableInfo _infoDocument = new TableInfo("_Document", _columnsDocument, _foreignKeysDocument, _indicesDocument);
                // If the table is missing on disk, the result read from it does not equal the
                // expected one, and the check fails.
                final TableInfo _existingDocument = TableInfo.read(_db, "_Document");
                if (! _infoDocument.equals(_existingDocument)) {
                    return new RoomOpenHelper.ValidationResult(false, "_Document(com.coloros.oppodocvault.repository.db.entities.DocumentEntity).\n"
                            + " Expected:\n" + _infoDocument + "\n"
                            + " Found:\n" + _existingDocument);
                }
                // Three columns; isFetched keeps its camel-case name in both places.
                final HashMap<String, TableInfo.Column> _columnsRecommendation = new HashMap<String, TableInfo.Column>(3);
                _columnsRecommendation.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsRecommendation.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsRecommendation.put("isFetched", new TableInfo.Column("isFetched", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecommendation = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecommendation = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecommendation = new TableInfo("_Recommendation", _columnsRecommendation, _foreignKeysRecommendation, _indicesRecommendation);
                final TableInfo _existingRecommendation = TableInfo.read(_db, "_Recommendation");
                if (! _infoRecommendation.equals(_existingRecommendation)) {
                    return new RoomOpenHelper.ValidationResult(false, "_Recommendation(com.coloros.oppodocvault.repository.db.entities.RecommendationEntity).\n"
                            + " Expected:\n" + _infoRecommendation + "\n"
                            + " Found:\n" + _existingRecommendation);
                }
                final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(2);
                _columnsCategory.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
                _columnsCategory.put("_name", new TableInfo.Column("_name", "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(1);
                // true matches CREATE UNIQUE INDEX on _name.
                _indicesCategory.add(new TableInfo.Index("index__Category__name", true, Arrays.asList("_name")));
                final TableInfo _infoCategory = new TableInfo("_Category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
                final TableInfo _existingCategory = TableInfo.read(_db, "_Category");
                if (! _infoCategory.equals(_existingCategory)) {
                    return new RoomOpenHelper.ValidationResult(false, "_Category(com.coloros.oppodocvault.repository.db.entities.CategoryEntity).\n"
                            + " Expected:\n" + _infoCategory + "\n"
                            + " Found:\n" + _existingCategory);
                }
                // Reached only when all four tables matched.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            // Nothing runs after a migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "5e825ab24474592a15d4fe8010d01bf1", "43ef87772e8abb392924c93deb637755");
        // The open helper above becomes the callback of the SQLite configuration, which uses the
        // file name from the database configuration.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        // The factory in the configuration builds the helper that owns the file.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Tracks the four tables by name so observers hear of writes to them. The maps are empty
     * because there are no shadow tables and no views.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The table names must match those in createAllTables, or writes to a table would go
        // unnoticed.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "_Authentication","_Document","_Recommendation","_Category");
    }

    @Override
    public void clearAllTables() {
        // This check lets main-thread calls through when main-thread queries were allowed, as
        // VaultDatabase's builder does.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Room's beginTransaction; if any DELETE throws, setTransactionSuccessful is never
            // reached and endTransaction rolls all four deletes back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `_Authentication`");
            // DELETE keeps the table and its AUTOINCREMENT counter: after rows 1 to 5 are removed,
            // the next document still gets _id 6.
            _db.execSQL("DELETE FROM `_Document`");
            _db.execSQL("DELETE FROM `_Recommendation`");
            _db.execSQL("DELETE FROM `_Category`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Outside the transaction: the checkpoint moves the emptied pages out of the WAL, and
            // VACUUM, which cannot run inside a transaction, gives the freed space back.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // If the caller already holds a transaction, endTransaction only closes the inner
            // level, so the database is still in one and VACUUM is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Built on first call with double-checked locking; volatile lets later calls return without
     * the lock.
     */
    @Override
    public AuthenticationDao getAuthenticationDao() {
        if (_authenticationDao != null) {
            return _authenticationDao;
        } else {
            synchronized(this) {
                if(_authenticationDao == null) {
                    _authenticationDao = new AuthenticationDaoImpl(this);
                }
                return _authenticationDao;
            }
        }
    }

    /**
     * All four getters lock on this same object, so first-time creation of different DAOs runs one
     * at a time.
     */
    @Override
    public DocumentDao getDocumentDao() {
        if (_documentDao != null) {
            return _documentDao;
        } else {
            synchronized(this) {
                if(_documentDao == null) {
                    _documentDao = new DocumentDaoImpl(this);
                }
                return _documentDao;
            }
        }
    }

    @Override
    public RecommendationDao getRecommendationDao() {
        if (_recommendationDao != null) {
            return _recommendationDao;
        } else {
            synchronized(this) {
                if(_recommendationDao == null) {
                    _recommendationDao = new RecommendationDaoImpl(this);
                }
                return _recommendationDao;
            }
        }
    }

    @Override
    public CategoryDao getCategoryDao() {
        if (_categoryDao != null) {
            return _categoryDao;
        } else {
            synchronized(this) {
                if(_categoryDao == null) {
                    _categoryDao = new CategoryDaoImpl(this);
                }
                return _categoryDao;
            }
        }
    }
}
