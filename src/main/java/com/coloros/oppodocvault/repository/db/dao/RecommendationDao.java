package com.coloros.oppodocvault.repository.db.dao;

import androidx.lifecycle.LiveData;

import com.coloros.oppodocvault.repository.db.entities.IssuerEntity;

import java.util.List;

/**
 * Document types in the _Recommendation table. A type stays recommended until it is marked
 * fetched.
 */
public interface RecommendationDao {

    LiveData<List<String>> getPendingNames();

    void markFetched(String name);

    int count();

    long insert(IssuerEntity issuer);

    LiveData<Integer> countPending();

    void deleteAll();
}
