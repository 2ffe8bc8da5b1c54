/*
 * The contract for the category list. insert adds a name, countByName checks whether a name
 * exists, deleteByName removes one, and getAll returns an observable list.
 */
package com.coloros.oppodocvault.repository.db.dao;

import androidx.lifecycle.LiveData;

import com.coloros.oppodocvault.repository.db.entities.IdNamePair;

import java.util.List;

/**
 * User categories in the _Category table, whose names are unique.
 */
public interface CategoryDao {

    int countByName(String name);

    /**
     * A name that already exists is not inserted, and -1 is returned.
     */
    long insert(IdNamePair category);

    LiveData<List<IdNamePair>> getAll();

    int deleteByName(String name);
}
