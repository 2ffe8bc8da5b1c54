package com.coloros.oppodocvault.views.adddocument.callbacks;

import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;

import java.util.List;

public interface DocumentListCallback {
    /**
     * Passed to the repository when documents are fetched for an issuer.
     */
    void onDocumentListReceived(String orgId, List<DocumentEntity> documents);
}
