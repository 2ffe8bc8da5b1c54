/*
 * Gives the existing-documents screen its data from the shared repository. It exposes the issuer
 * folders as LiveData, the issued documents as LiveData, and the repository's per-issuer document
 * cache. It also requests one issuer's documents, which are delivered through a
 * DocumentListCallback. initRepository must run before any other method.
 */
package com.coloros.oppodocvault.views.adddocument.viewmodels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.coloros.oppodocvault.cache.DocumentRecord;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.views.adddocument.callbacks.DocumentListCallback;

import java.util.HashMap;
import java.util.List;

public class ExistingDocumentsViewModel extends ViewModel {

    private DocumentRepository repository;
    private MutableLiveData<List<DocumentRecord>> foldersLiveData;

    public void initRepository(final Context context) {

        // The guard makes repeated initialisation, such as after a configuration change, a no-op.
        // This keeps the same folders LiveData and avoids fetching the issuers again.
        if(foldersLiveData != null) {

            return;
        }

        repository = DocumentRepository.getInstance(context.getApplicationContext());
        foldersLiveData = repository.fetchIssuers();
    }

    public LiveData<List<DocumentRecord>> getFolders() {

        return foldersLiveData;
    }

    /**
     * This value is not kept in the view model. Each call asks the repository again, so it depends
     * on initRepository having set repository.
     */
    public LiveData<List<DocumentEntity>> getDocuments() {

        return repository.getIssuedDocuments();
    }

    public HashMap<String, List<DocumentEntity>> getDocumentMap() {

        return repository.getDocumentCache();
    }

    /**
     * The repository reports back through the callback, which receives the issuer id together with
     * that issuer's documents.
     */
    public void fetchDocuments(final String orgId, final DocumentListCallback callback) {

        repository.fetchIssuerDocuments(orgId, callback);
    }
}
