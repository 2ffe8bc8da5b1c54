/*
 * Declares every read and write the app makes on stored documents. The int-returning writes take
 * an id and return the number of rows changed, so 0 means no row had that id, and insert returns
 * the row id. Reads come in two shapes. LiveData versions emit again whenever the table changes.
 * Plain List, entity, count or Cursor versions query once on the calling thread.
 */
package com.coloros.oppodocvault.repository.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;

import java.util.List;

/**
 * Queries and writes on the _Document table. DocumentDaoImpl carries the SQL of each method.
 */
public interface DocumentDao {

    long insert(DocumentEntity document);

    int deleteById(int id);

    int setFavourite(int id, long favouriteTime);

    int unsetFavourite(int id);

    /**
     * setFetched and clearFetched both write updateTime as the new document_update_time, and only
     * the fetched flag differs between them.
     */
    int setFetched(int id, long updateTime);

    int clearFetched(int id, long updateTime);

    int updateName(int id, String name, long updateTime);

    void deleteAll();

    void updateCategory(int id, String category);

    LiveData<List<DocumentEntity>> getFetchedDocuments();

    /**
     * Counts the documents with this document name.
     */
    int countByName(String name);

    LiveData<List<DocumentEntity>> getIssuedDocuments();

    LiveData<List<DocumentEntity>> getRecommendedDocuments();

    LiveData<List<DocumentEntity>> getFavouriteDocuments();

    List<DocumentEntity> getFavouriteDocumentList();

    LiveData<DocumentEntity> getDocumentByName(String name);

    LiveData<DocumentEntity> getDocumentByUri(String uri);

    LiveData<List<DocumentEntity>> getUnfetchedRemoteDocuments();

    int getFavouriteCount();

    LiveData<List<DocumentEntity>> getDocumentsByCategory(String category);

    List<DocumentEntity> getDocumentListByCategory(String category);

    /**
     * The id of the first document with this URI, 0 if there is none.
     */
    int getIdByUri(String documentUri);

    List<DocumentEntity> getNonLocalDocumentList();

    /**
     * Null when no row has this URI.
     */
    DocumentEntity findDocumentByUri(String documentUri);

    Cursor getFetchedDocumentsCursor();

    /**
     * Counts the documents in this category.
     */
    int countByCategory(String category);

    /**
     * Reads a single column of the row with this primary key.
     */
    long getDocumentUpdateTime(int id);
}
