/*
 * Holds the result of a document-list lookup: one folder record together with the document
 * entities that belong to it. Both values are set only through the constructor and read back
 * through the getters.
 */
package com.coloros.oppodocvault.views.adddocument.models;

import com.coloros.oppodocvault.cache.DocumentRecord;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;

import java.util.List;

public class DocumentListResult {
    private List<DocumentEntity> documents;
    private DocumentRecord folder;

    /**
     * The arguments are stored as given. No copy is made and nothing is checked for null.
     */
    public DocumentListResult(DocumentRecord documentRecord, List<DocumentEntity> list) {
        this.folder = documentRecord;
        this.documents = list;
    }

    public DocumentRecord getFolder() {
        return this.folder;
    }

    public List<DocumentEntity> getDocuments() {
        return this.documents;
    }
}
