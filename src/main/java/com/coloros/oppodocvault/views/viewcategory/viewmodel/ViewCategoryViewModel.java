/*
 * Gives the category screen access to documents through DocumentRepository. initialize must run
 * before anything else: it stores the context, gets the repository and caches four LiveData lists
 * that the getters return. Most of the other methods pass straight through to the repository.
 * downloadAll starts one download per document and counts successes in the shared pendingCount
 * field, reporting success once the count reaches zero. processDocument deletes a document's file
 * and then either resets the entry or removes it, depending on whether the document is local.
 */
package com.coloros.oppodocvault.views.viewcategory.viewmodel;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.DocumentFileUtils;
import com.coloros.oppodocvault.utils.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class ViewCategoryViewModel extends ViewModel {
    private static final String TAG = ViewCategoryViewModel.class.getSimpleName();

    private LiveData<List<DocumentEntity>> allDocuments;
    private LiveData<List<DocumentEntity>> recommendedDocuments;
    private LiveData<List<DocumentEntity>> readyToDownloadDocuments;
    private LiveData<List<DocumentEntity>> favouriteDocuments;
    private DocumentRepository repository;
    private Context context;
    /**
     * Downloads still waiting in the current downloadAll batch. Every downloadAll call with
     * documents resets it.
     */
    private int pendingCount;

    /**
     * The stored context is used later by processDocument to delete files.
     */
    public void initialize(Context context) {
        this.context = context;
        repository = DocumentRepository.getInstance(context.getApplicationContext());
        allDocuments = repository.getAllDocuments();
        favouriteDocuments = repository.getFavouriteDocuments();
        readyToDownloadDocuments = repository.getReadyToDownloadDocuments();
        recommendedDocuments = repository.getRecommendedDocuments();
    }

    /**
     * Wraps the caller's listener and passes both callbacks through unchanged.
     */
    public void downloadDocument(DocumentEntity doc, ResponseListener listener) {
        repository.downloadDocument(doc, new ResponseListener() {
            @Override
            public void onSuccess(String str) {
                listener.onSuccess(str);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    public LiveData<List<DocumentEntity>> getAllDocuments() {
        return allDocuments;
    }

    public LiveData<List<DocumentEntity>> getFavouriteDocuments() {
        return favouriteDocuments;
    }

    public LiveData<List<DocumentEntity>> getReadyToDownloadDocuments() {
        return readyToDownloadDocuments;
    }

    public LiveData<List<DocumentEntity>> getRecommendedDocuments() {
        return recommendedDocuments;
    }

    public boolean isDownloading(String uri) {
        return repository.isOpenUri(uri);
    }

    public LiveData<List<DocumentEntity>> getCategoryDocuments(String category) {
        return repository.getDocumentsByCategory(category);
    }

    public void addDocumentToCategory(DocumentEntity doc, String category) {
        repository.updateDocumentCategory(doc, category);
    }

    public LinkedHashSet<String> getCategoryNames() {
        return repository.getSelectedItems();
    }

    public void createCategory(String name) {
        repository.insertTag(name);
    }

    public void processIntent(Intent intent) {
        repository.setIntent(intent);
    }

    /**
     * Example: three documents set pendingCount to 3, each success lowers it by one, and only the
     * third calls listener.onSuccess, with that call's string. An error does not lower the count,
     * so once any download fails onSuccess is never reached for that batch, while listener.onError
     * runs once for each failure. A null or empty map calls neither callback. The map keys are not
     * used.
     */
    public void downloadAll(HashMap<Integer, DocumentEntity> documents, ResponseListener listener) {
        if (documents != null && documents.size() > 0) {
            pendingCount = documents.size();
            for (DocumentEntity doc : documents.values()) {
                downloadDocument(doc, new ResponseListener() {
                    @Override
                    public void onSuccess(String str) {
                        // Report success only once the last download finished
                        pendingCount--;
                        if (pendingCount == 0) {
                            LogUtils.log(TAG, "All documents downloaded");
                            listener.onSuccess(str);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        listener.onError(error);
                    }
                });
            }
        }
    }

    /**
     * The file is deleted first. For a non-local document the favourite flag is cleared, the
     * category is set back to "All" and the last fetch is stamped with the current time. The
     * result is 0 if that stamp succeeded and 1 if not. For a local document the result is
     * deleteDocumentById.
     */
    public int processDocument(DocumentEntity doc) {
        DocumentFileUtils.deleteDocument(context, doc);
        if (!doc.isLocal()) {
            // Each change is written only when the document differs from the target state.
            if (doc.isFavourite()) {
                repository.removeFavourite(doc.getId());
            }
            // Putting the constant first means a null category counts as not "All" and is updated.
            if (!"All".equals(doc.getCategory())) {
                repository.updateDocumentCategory(doc, "All");
            }
            // The stamp is the current wall-clock time in milliseconds.
            if (!repository.updateLastFetch(doc.getId(), System.currentTimeMillis())) {
                return 1;
            }
            return 0;
        }
        return repository.deleteDocumentById(doc.getId());
    }

    public void removeCategory(String name) {
        repository.deleteTag(name);
    }

    public void saveCategoryNames(LinkedHashSet<String> categories) {
        repository.setSelectedItems(categories);
    }

    /**
     * Returns the repository's favourite documents as a plain list rather than LiveData.
     */
    public List<DocumentEntity> getDocumentList() {
        return repository.getFavouriteDocumentList();
    }

    public int countCategoryDocuments(String category) {
        return repository.countByCategory(category);
    }
}
