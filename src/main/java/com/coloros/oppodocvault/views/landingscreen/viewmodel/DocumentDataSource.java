/*
 * A ViewModel that, once initialize has run, holds LiveData streams from the document repository
 * and a logged-in flag for the landing screen. The streams cover all documents, favourites,
 * ready-to-download documents, issuer names and tags. Initialize seeds the flag from whether a
 * stored access token exists, then asks NetworkHelper to refresh the token. A successful refresh
 * fetches documents, syncs uploads and loads user details, while an error sets the flag to false.
 * A separate in-memory list of DocumentSection items is searched by name and pruned by
 * filterCategories. The remaining methods pass counts, downloads, tag deletion and intents to the
 * repository, so they need initialize to have run first.
 */
package com.coloros.oppodocvault.views.landingscreen.viewmodel;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.coloros.oppodocvault.cache.UserDetails;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.db.entities.IdNamePair;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.repository.network.listener.ResultListener;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.views.landingscreen.DocumentSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DocumentDataSource extends ViewModel {

    private static final String TAG = DocumentDataSource.class.getSimpleName();

    private LiveData<List<DocumentEntity>> documents, favouriteDocuments, readyToDownloadDocuments;
    private LiveData<List<String>> recommendedNames;
    private MutableLiveData<Boolean> loggedIn;

    private List<DocumentSection> categoryItems;
    private LiveData<List<IdNamePair>> categories;

    private DocumentRepository repository;

    public void initialize(Context context) {
        // A non-null documents field marks that initialize already ran, so a second call does not
        // request another token refresh or replace the streams.
        if (documents != null) {
            return;
        }
        // The application context is passed so the shared repository instance is not handed a
        // short-lived activity.
        repository = DocumentRepository.getInstance(context.getApplicationContext());

        loggedIn = new MutableLiveData<>();
        // Observers get a value at once from the stored token, before the refresh result arrives.
        if (repository.getAccessToken() == null) {
            loggedIn.setValue(false);
        } else {
            loggedIn.setValue(true);
        }

        // The callbacks use setValue, which LiveData allows only on the main thread.
        NetworkHelper.refreshAccessToken(context, new ResponseListener() {
            @Override
            public void onSuccess(String access_token) {
                fetchUserDetails();
                loggedIn.setValue(true);
            }
            
            @Override
            public void onError(String error) {
                loggedIn.setValue(false);
            }
        });

        // Each stream is fetched once here and the same object is returned by its getter
        // afterwards.
        documents = repository.getAllDocuments();
        favouriteDocuments = repository.getFavouriteDocuments();
        recommendedNames = repository.getIssuerNames();
        readyToDownloadDocuments = repository.getReadyToDownloadDocuments();
        loadCategories();
    }

    private void loadCategories() {
        // categories follows the stored tags, while categoryItems starts empty and is separate
        // from that stream.
        categories = repository.getTags();
        categoryItems = new ArrayList<>();
    }

    /**
     * The "All" section, whose documents the landing search looks through; null until it is added.
     */
    public DocumentSection getSection() {
        // The match on "All" is exact and case-sensitive.
        int index = indexOfCategory("All");
        return index == -1 ? null : getCategoryItems().get(index);
    }

    public List<DocumentSection> getCategoryItems() {
        // The live list itself is returned, so changes made through it are what indexOfCategory,
        // getSection and filterCategories see.
        return categoryItems;
    }

    public LiveData<List<IdNamePair>> getCategories() {
        return categories;
    }

    /**
     * Runs after a successful token refresh: documents are fetched and uploads synced before user
     * details are requested, and that result is only logged.
     */
    private void fetchUserDetails() {

        loggedIn.setValue(true);
        repository.fetchDocuments();

        repository.syncUploadedDocuments();

        repository.loadUserDetails(new ResultListener() {
            @Override
            public void onResult(UserDetails user) {
                LogUtils.log(TAG, "getUserDetailsRequest successful");
            }

            @Override
            public void onAccessToken(String access_token) {
                LogUtils.log(TAG, "getUserDetailsRequest failed");
            }
        });
    }

    public int getDocumentCount() {
        // Returns the repository's favourite count, not the size of the full document list.
        return repository.countFavourites();
    }

    public LiveData<Boolean> getLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn.setValue(loggedIn);
    }

    public LiveData<List<DocumentEntity>> getDocuments() {
        return documents;
    }

    public LiveData<List<DocumentEntity>> getFavouriteDocuments() {
        return favouriteDocuments;
    }

    public LiveData<List<DocumentEntity>> getReadyToDownloadDocuments() {
        return readyToDownloadDocuments;
    }

    public LiveData<List<String>> getRecommendedNames() {
        return recommendedNames;
    }

    /**
     * The listener must not be null, because both outcomes are forwarded to it unchanged.
     */
    public void downloadDocument(DocumentEntity document, ResponseListener listener) {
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

    public String getAccessToken() {
        return repository.getAccessToken();
    }

    public boolean isDownloading(String uri) {
        return repository.isOpenUri(uri);
    }

    /**
     * Linear scan that returns the first match or -1; with items [All, Bills], "Bills" gives 1.
     */
    public int indexOfCategory(String name) {
        for (int i = 0; i < getCategoryItems().size(); i++) {
            if (getCategoryItems().get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public void deleteCategory(String name) {
        repository.deleteTag(name);
    }

    // Keeps only the sections whose custom category is still selected; dropped custom categories are deleted.
    public void filterCategories(Set<String> selectedTags) {
        // The selection is stored first. For example, with custom sections Bills and Trips and
        // selection {Bills}, Trips is deleted and dropped. Sections that are not custom filters
        // are kept whatever is selected.
        repository.setSelectedItems(selectedTags);
        List<DocumentSection> newCategories = new ArrayList<>();
        for (DocumentSection section : categoryItems) {
            boolean includeSection = true;
            if (CommonUtils.isCustomFilter(section.getName())) {
                if (!selectedTags.contains(section.getName())) {
                    includeSection = false;
                    repository.deleteTag(section.getName());
                }
            }
            if (includeSection) {
                newCategories.add(section);
            }
        }
        // Clearing and refilling keeps the same list object, so references returned by
        // getCategoryItems see the pruned result.
        categoryItems.clear();
        categoryItems.addAll(newCategories);
    }

    public void handleIntent(Intent intent) {
        repository.setIntent(intent);
    }

    public int countDocumentsIn(String code) {
        return repository.countByCategory(code);
    }

    public int getCategoryDocumentCount(String name) {
        // Returns the repository's category type for the name; other code treats any value other
        // than 0 as meaning the name is taken.
        return repository.getCategoryType(name);
    }
}
