package com.coloros.oppodocvault.views.viewdocument.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.views.viewcategory.viewmodel.ViewCategoryViewModel;
import com.coloros.oppodocvault.views.viewdocument.ViewDocument;

/**
 * Call attachView before any other method; until then repository is null. getDocumentLiveData
 * returns an empty LiveData until a document is loaded, and a new one after every load.
 */
public class ViewDocumentViewModel extends ViewCategoryViewModel {
    private static final String TAG = ViewDocumentViewModel.class.getSimpleName();

    private DocumentRepository repository;
    private LiveData<DocumentEntity> documentLiveData = new MutableLiveData<>();

    /**
     * Only the application context is kept, so the view model does not hold the activity.
     */
    public void attachView(ViewDocument view) {
        initialize(view.getApplicationContext());
        repository = DocumentRepository.getInstance(view.getApplicationContext());
    }

    public LiveData<DocumentEntity> getDocumentLiveData() {
        return documentLiveData;
    }

    public void loadLocalDocument(String name) {
        documentLiveData = repository.getDocumentByName(name);
    }

    public void loadRemoteDocument(String uri) {
        documentLiveData = repository.getDocumentByUri(uri);
    }

    public void updateDocumentName(int id, String name) {
        repository.updateDocumentName(id, name, System.currentTimeMillis());
    }

    /**
     * The same removal as deleting from a category's grid (ViewCategoryViewModel.processDocument):
     * the files go; a local document's row is deleted, a non-local one stays listed for download
     * again.
     */
    public void removeDocument(DocumentEntity doc) {
        processDocument(doc);
    }

    /**
     * Downloads the document again; on success the pager is told to redraw. Errors are only
     * logged.
     */
    public void refreshDocument(DocumentEntity doc, ViewDocument.DocumentPagerAdapter adapter) {
        repository.downloadDocument(doc, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                LogUtils.log(TAG, "refreshDocument failed: " + error);
            }
        });
    }

    /**
     * removeFavourite unsets the favourite flag and is true when the row changed.
     */
    public boolean removeFavourite(int id) {
        return repository.removeFavourite(id);
    }

    /**
     * False when the favourites are full (8) or the row did not change.
     */
    public boolean addFavourite(int id) {
        return repository.addFavourite(id);
    }
}
