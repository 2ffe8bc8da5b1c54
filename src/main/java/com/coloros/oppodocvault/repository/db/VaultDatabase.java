/*
 * Holds the process-wide Room database for the vault and hands out its four DAOs. getInstance
 * builds it lazily from the application context; destroyInstance closes it and resets the holder
 * so the next getInstance builds a fresh one.
 */
package com.coloros.oppodocvault.repository.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.coloros.oppodocvault.repository.db.dao.AuthenticationDao;
import com.coloros.oppodocvault.repository.db.dao.CategoryDao;
import com.coloros.oppodocvault.repository.db.dao.DocumentDao;
import com.coloros.oppodocvault.repository.db.dao.RecommendationDao;

public abstract class VaultDatabase extends RoomDatabase {

    /**
     * volatile so a thread reading it outside the lock sees a fully built database.
     */
    private static volatile VaultDatabase instance;
    /**
     * Only calls super, so opening adds no work of its own.
     */
    private static Callback openCallback = new Callback() {
        @Override
        public void onOpen(SupportSQLiteDatabase db) {

            super.onOpen(db);
        }
    };

    /**
     *
     * @param context Used to build Database builder for Database.
     * @return Instance of latest Database
     */
    public static VaultDatabase getInstance(Context context) {

        // Double-checked locking: the first check skips the lock once built, and the second stops
        // two threads that both saw null from building twice.
        if (instance == null) {

            synchronized (VaultDatabase.class) {

                if (instance == null) {

                    // The application context avoids holding an Activity. Main-thread queries are
                    // allowed, and a version change with no migration drops and recreates the
                    // tables, losing their rows.
                    instance = Room.databaseBuilder(context.getApplicationContext(), VaultDatabase.class, "vault_database")
                            .addCallback(openCallback)
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }

    /**
     * Closes the database
     */
    public void destroyInstance() {

        // Closes only an open database; the static holder is reset either way.
        if(instance != null && instance.isOpen())
            instance.close();
        instance = null;
    }

    public abstract AuthenticationDao getAuthenticationDao();
    public abstract DocumentDao getDocumentDao();
    public abstract RecommendationDao getRecommendationDao();
    public abstract CategoryDao getCategoryDao();

}
