/*
 * Holds the LiveData streams the suggestions screen observes and forwards its actions to the
 * DocumentRepository singleton. init must run before any getter: it binds the ready-to-download,
 * all-documents and issuer-name streams. When NetworkPreferences flags a token, init also starts
 * the document fetch, the upload sync and a user-details load whose outcome is only logged. The
 * count, link-state, download, user-details and download-state calls go to the repository each
 * time they are made.
 */
package com.coloros.oppodocvault.views.documentsuggestions;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.coloros.oppodocvault.cache.UserDetails;
import com.coloros.oppodocvault.preferences.NetworkPreferences;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.network.RequestState;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.repository.network.listener.ResultListener;
import com.coloros.oppodocvault.utils.LogUtils;

import java.util.List;

public class DocumentsSuggestionsViewModel extends ViewModel {

    private static final String TAG = DocumentsSuggestionsViewModel.class.getSimpleName();
    private DocumentRepository repository;

    private LiveData<List<DocumentEntity>> readyToDownloadDocuments;
    private LiveData<List<DocumentEntity>> recommendedDocuments;
    private LiveData<List<String>> suggestedDocumentNames;


    /**
     * Each call rebinds the three stream fields and, with a token, repeats all three network
     * requests. Passing the application context keeps the activity itself out of the repository
     * singleton.
     */
    public void init(Context context) {
        repository = DocumentRepository.getInstance(context.getApplicationContext());
        readyToDownloadDocuments = repository.getReadyToDownloadDocuments();
        recommendedDocuments = repository.getAllDocuments();
        suggestedDocumentNames = repository.getIssuerNames();

        if (NetworkPreferences.getInstance(context.getApplicationContext()).getBoolean("is_token_exist")) {
            repository.fetchDocuments();
            repository.syncUploadedDocuments();

            // Both callbacks only log, and nothing in this method stores the returned UserDetails.
            repository.loadUserDetails(new ResultListener() {
                @Override
                public void onResult(UserDetails result) {
                    LogUtils.log(TAG, "getUserDetailsRequest successful");
                }

                @Override
                public void onAccessToken(String error) {
                    LogUtils.log(TAG, "getUserDetailsRequest failed");
                }
            });
        }
    }

    LiveData<List<DocumentEntity>> getReadyToDownloadDocuments() {
        return readyToDownloadDocuments;
    }

    LiveData<List<DocumentEntity>> getRecommendedDocuments() {
        return recommendedDocuments;
    }

    LiveData<List<String>> getSuggestedDocumentNames() {
        return suggestedDocumentNames;
    }

    /**
     * Wraps the caller's listener and passes both success and error messages through unchanged.
     */
    void downloadDocument(DocumentEntity document, ResponseListener listener) {
        repository.downloadDocument(document, new ResponseListener() {
            @Override
            public void onSuccess(String message) {
                listener.onSuccess(message);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Unlike the three streams bound in init, this asks the repository anew on every call.
     */
    LiveData<Integer> getDocumentCount() {
        return repository.getIssuerCount();
    }

    MutableLiveData<RequestState> getAadhaarLinkStatus() {
        return repository.getAadhaarLinkState();
    }

    /**
     * User details count as present once the repository has a date of birth.
     */
    boolean hasUserDetails() {
        return repository.getDob() != null;
    }

    /**
     * The activity uses this check to skip starting a download for a URI the repository reports as
     * open.
     */
    boolean isDownloading(String uri) {
        return repository.isOpenUri(uri);
    }
}
