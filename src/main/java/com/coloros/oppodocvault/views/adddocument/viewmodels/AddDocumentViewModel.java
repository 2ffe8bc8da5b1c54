/*
 * Fetches and stores documents for one issuer and document type. loadFolderItems records the
 * issuer and type and exposes the repository's parameter list as LiveData. fetchDocument then
 * sends the user's parameter values to the repository. On success it saves a new entity and starts
 * its download. The view model also answers sign-in and profile questions by reading the
 * repository's stored name and date of birth.
 */
package com.coloros.oppodocvault.views.adddocument.viewmodels;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.coloros.oppodocvault.cache.DocumentItem;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the issuer and doc type chosen in loadFolderItems. fetchDocument reuses them, so
 * loadFolderItems must run first.
 */
public class AddDocumentViewModel extends ViewModel {
    public static final String TAG = AddDocumentViewModel.class.getSimpleName();
    private MutableLiveData<List<DocumentItem>> itemsLiveData;
    private DocumentRepository repository;
    private String orgId;
    private String docType;

    /**
     * Must be called before any other method, because every other method dereferences repository.
     * Using the application context keeps the shared repository from holding this screen's
     * context.
     */
    public void initRepository(final Context context) {

        repository = DocumentRepository.getInstance(context.getApplicationContext());
    }

    public void loadFolderItems(final String orgId, final String docType) {

        this.orgId = orgId;
        this.docType = docType;
        // Each call replaces itemsLiveData. Observers attached to the LiveData from an earlier
        // call do not receive the new list, so getItems must be observed again after a reload.
        itemsLiveData = repository.fetchParameters(docType,orgId);
    }

    public LiveData<List<DocumentItem>> getItems() {

        return itemsLiveData;
    }

    public void fetchDocument(final String name, final HashMap<String, String> params, final ResponseListener listener) {
        // Uses the org id and doc type from the last loadFolderItems call.
        repository.fetchDocumentFile(orgId, docType, params, new ResponseListener() {
            @Override
            public void onSuccess(final String result) {

                // The repository's success result is stored as the entity's second field. It is
                // also the key later passed to findDocument.
                DocumentEntity entity = createEntity(name, result);

                // The download starts only when saveDocument reports true. It looks up the stored
                // row by the same result string, so the downloaded entity is the saved one rather
                // than the unsaved local object.
                if(repository.saveDocument(entity)) {

                    repository.downloadDocument(repository.findDocument(result), listener);
                }
            }

            @Override
            public void onError(final String message) {

                // Fetch errors go straight to the caller's listener with the repository's message
                // unchanged.
                listener.onError(message);
            }
        });
    }

    private DocumentEntity createEntity(final String name, final String result) {

        return new DocumentEntity(name, result,true, false, true);
    }

    public boolean isSignedIn(){

        // Being signed in means getDob() is non-null.
        return repository.getDob() != null;
    }

    public String getUserName(){

        return repository.getName();
    }

    public String getDob(){

        return repository.getDob();
    }
}
