/*
 * Acts as the app-wide gateway between the screens and three back ends: the Room DAOs from
 * VaultDatabase, the NetworkPreferences and VaultPreferences stores, and network requests queued
 * through RequestManager. Most remote calls first check NetworkHelper.isTokenExpired. If the token
 * has expired, they refresh it and then call themselves again with the same arguments; otherwise
 * they build a request whose listener parses the reply with ResponseParser. The listener then
 * writes results into MutableLiveData holders or the database and forwards success or error to the
 * caller. Tokens, the PIN and cached user details are stored after CryptoUtils.encrypt and read
 * back through decrypt, while sign-out and unlink run AsyncTasks that delete stored files,
 * preferences and table rows.
 */
package com.coloros.oppodocvault.repository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.NetworkPreferences;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.cache.AccessToken;
import com.coloros.oppodocvault.cache.DocumentItem;
import com.coloros.oppodocvault.cache.DocumentRecord;
import com.coloros.oppodocvault.cache.UserDetails;
import com.coloros.oppodocvault.crypto.CryptoUtils;
import com.coloros.oppodocvault.repository.db.VaultDatabase;
import com.coloros.oppodocvault.repository.db.dao.AuthenticationDao;
import com.coloros.oppodocvault.repository.db.dao.CategoryDao;
import com.coloros.oppodocvault.repository.db.dao.DocumentDao;
import com.coloros.oppodocvault.repository.db.dao.RecommendationDao;
import com.coloros.oppodocvault.repository.db.entities.AuthData;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.db.entities.IdNamePair;
import com.coloros.oppodocvault.repository.db.entities.IssuerEntity;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.RequestManager;
import com.coloros.oppodocvault.repository.network.RequestState;
import com.coloros.oppodocvault.repository.network.ResponseParser;
import com.coloros.oppodocvault.repository.network.request.AuthCodeTokenRequest;
import com.coloros.oppodocvault.repository.network.request.DocTypeRequest;
import com.coloros.oppodocvault.repository.network.request.DocumentDownloader;
import com.coloros.oppodocvault.repository.network.request.FileRequest;
import com.coloros.oppodocvault.repository.network.request.IssuedFilesRequest;
import com.coloros.oppodocvault.repository.network.request.IssuersRequest;
import com.coloros.oppodocvault.repository.network.request.ParametersRequest;
import com.coloros.oppodocvault.repository.network.request.PullDocumentRequest;
import com.coloros.oppodocvault.repository.network.request.RefreshTokenRequest;
import com.coloros.oppodocvault.repository.network.request.RevokeTokenRequest;
import com.coloros.oppodocvault.repository.network.request.UploadFileRequest;
import com.coloros.oppodocvault.repository.network.request.UserInfoRequest;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.repository.network.listener.ResultListener;
import com.coloros.oppodocvault.repository.network.listener.StatusListener;
import com.coloros.oppodocvault.utils.DocumentFileUtils;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.StatisticsUtils;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.adddocument.callbacks.DocumentListCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Used as a process-wide singleton: the constructor is private and the one instance lives in a
 * static field until resetInstance drops it.
 */
public class DocumentRepository {

    /**
     * Runs DAO calls (the count and possible inserts in seedIssuers) directly on the calling
     * thread. MutableLiveData.setValue requires the main thread, so the first getInstance has to
     * happen there. Every list holder starts as an empty list rather than null, because null is
     * used below to signal a failed fetch.
     */
    private DocumentRepository(Context context) {
        mContext = context;

        // All DAOs come from the database instance returned here and are captured once; later
        // changes to VaultDatabase's instance do not replace these references.
        documentDatabase = VaultDatabase.getInstance(context);
        authenticationDao = documentDatabase.getAuthenticationDao();
        documentDao = documentDatabase.getDocumentDao();
        issuerDao = documentDatabase.getRecommendationDao();
        tagDao = documentDatabase.getCategoryDao();
        // Seeding depends on issuerDao, so it must come after the DAO fields are assigned.
        seedIssuers();

        responseParser = new ResponseParser(context);

        refreshTokenLiveData = new MutableLiveData<>();
        mIssuers.setValue(new ArrayList<>());
        mAllDocuments.setValue(new ArrayList<>());
        mParameters.setValue(new ArrayList<>());
        mRemoteDocuments.setValue(new ArrayList<>());

        // Zero means no uploaded-files page request is outstanding, which syncUploadedDocuments
        // requires before starting a crawl.
        uploadedDocumentsRequests = new AtomicInteger(0);
    }

    /**
     * The null check guards only against a missing DAO; deleteAll removes the stored token row.
     */
    public void clearAuthData() {
        if (authenticationDao != null)
            authenticationDao.deleteAll();
    }

    /**
     * Encrypts both tokens and stores them together with the two times in one row. Returns false
     * if either encryption throws or yields null, so a token is never written in readable form.
     */
    private boolean saveAuthData(final String accessToken, final String refreshToken, final long expiryTime, final long refreshTime) {
        String encAccessToken, encRefreshToken;

        try {
            encAccessToken = CryptoUtils.encrypt(accessToken);
            encRefreshToken = CryptoUtils.encrypt(refreshToken);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG, "Error encrypting tokens");
            return false;
        }

        if (encAccessToken == null || encRefreshToken == null) {
            LogUtils.log(TAG, "Error encrypting tokens");
            return false;
        }

        // Every save uses row id 1, so each refresh targets the same row. Success is judged by the
        // DAO's insert result being positive.
        AuthData row = new AuthData(1, encAccessToken, encRefreshToken, expiryTime, refreshTime);
        return (authenticationDao.insert(row) > 0);
    }

    /**
     * Returns null when decryption throws. Callers pass that result straight into request builders
     * without checking it.
     */
    public String getAccessToken() {
        String encAccessToken = authenticationDao.getAccessToken();

        String accessToken = null;
        try {
            accessToken = CryptoUtils.decrypt(encAccessToken);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG, "error decrypting accessToken");
        }

        return accessToken;
    }

    public String getRefreshToken() {
        String encRefreshToken = authenticationDao.getRefreshToken();

        String refreshToken = null;
        try {
            refreshToken = CryptoUtils.decrypt(encRefreshToken);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG, "error decrypting refreshToken ");
        }

        return refreshToken;
    }

    /**
     * The two times are stored and returned as raw values; only the tokens go through encryption.
     */
    public long getAccessExpiry() {
        return authenticationDao.getExpiryTime();
    }

    public long getRefreshTime() {
        return authenticationDao.getRefreshTime();
    }

    /**
     * getPendingNames, markFetched and countPending all act on the same issuer table.
     * fetchDocuments calls markIssuerFetched for each issued document type it recognises.
     */
    public LiveData<List<String>> getIssuerNames() {
        return issuerDao.getPendingNames();
    }

    private void markIssuerFetched(String name) {
        issuerDao.markFetched(name);
    }

    /**
     * Inserts one row for each entry of VaultConstants.documentTypes, each with id 0 and a
     * trailing 0, but only when the table is empty. Calling it on a populated table therefore adds
     * nothing; SignOutTask empties the table first and then calls this to restore the defaults.
     */
    private void seedIssuers() {
        if (issuerDao.count() == 0) {
            for (String singleIssuer : VaultConstants.documentTypes) {
                issuerDao.insert(new IssuerEntity(0, singleIssuer, 0));
            }
        }
    }

    /**
     * Exchanges the auth code and code verifier for tokens. The caller's onSuccess fires only
     * after the parsed tokens have been encrypted and stored. A null parse result or a failed
     * store is reported through onError with a fixed message instead of the raw reply.
     */
    public void requestAccessToken(final String authCode, final String codeVerifier, final ResponseListener callback) {
        AuthCodeTokenRequest accessTokenRequest = new AuthCodeTokenRequest(mContext, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                AccessToken tokenResponse = responseParser.parseAccessTokenResponse(response);
                if (tokenResponse == null) {
                    callback.onError("AccessTokenResponse is null");
                    return;
                }

                boolean result = saveAuthData(tokenResponse.getAccessToken(), tokenResponse.getRefreshToken(), tokenResponse.getExpiryTime(), tokenResponse.getRefreshTime());
                if (result) {
                    callback.onSuccess(response);
                } else {
                    callback.onError("Error inserting AuthData to mDb");
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
        // requestToken only builds the request; nothing is sent until it is added to the shared
        // queue.
        RequestManager.getInstance(mContext).addToRequestQueue(accessTokenRequest.requestToken(authCode, codeVerifier));
    }

    /**
     * Sends the decrypted refresh token, or null if decryption failed. On success it stores the
     * new pair, sets is_token_exist in NetworkPreferences and calls the callback with a fixed
     * message, not the raw response. Each outcome ends with refreshTokenLiveData set to true or
     * false after the callback has run. Every method that checks expiry retries through this one.
     */
    public void refreshAccessToken(final ResponseListener callback) {
        RefreshTokenRequest refreshTokenRequest = new RefreshTokenRequest(mContext, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                AccessToken accessTokenResult = responseParser.parseAccessTokenResponse(response);

                if (accessTokenResult != null) {
                    boolean result = saveAuthData(accessTokenResult.getAccessToken(), accessTokenResult.getRefreshToken(), accessTokenResult.getExpiryTime(), accessTokenResult.getRefreshTime());

                    if (result) {
                        // is_token_exist is set on this refresh path only; requestAccessToken does
                        // not set it.
                        NetworkPreferences.getInstance(mContext).putBoolean("is_token_exist", true);
                        LogUtils.log(TAG, "Token Refreshed and added to db");
                        callback.onSuccess("Token Refreshed and added to db");
                        refreshTokenLiveData.setValue(true);
                    } else {
                        LogUtils.log(TAG, "Token Refreshed,but couldn't add to db");
                        callback.onError("Token Refreshed,but couldn't add to db");
                        refreshTokenLiveData.setValue(false);
                    }
                } else {
                    LogUtils.log(TAG, "Token couldn't be refreshed");
                    callback.onError("Token couldn't be refreshed");
                    refreshTokenLiveData.setValue(false);
                }
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
                refreshTokenLiveData.setValue(false);
            }
        });

        // The refresh token is decrypted on the calling thread at the moment the request is built.
        RequestManager.getInstance(mContext).addToRequestQueue(refreshTokenRequest.refreshToken(getRefreshToken()));
    }

    /**
     * Resolves user details in three tiers. It first uses the decrypted values cached in
     * NetworkPreferences; if those are unusable and the token has expired, it refreshes and
     * retries the whole method. Otherwise it sends a user-info request whose result is encrypted
     * and cached for next time. Every failure reaches the caller through onAccessToken, never
     * onResult.
     */
    public void loadUserDetails(final ResultListener resultListener) {
        NetworkPreferences mNetworkPreferences = NetworkPreferences.getInstance(mContext);
        //if user data is already stored
        String dbprofileID = mNetworkPreferences.getString("digilockerid");

        if (dbprofileID != null) {
            try {
                String encId = mNetworkPreferences.getString("digilockerid");
                String encName = mNetworkPreferences.getString("name");
                String encDob = mNetworkPreferences.getString("dob");
                String encGender = mNetworkPreferences.getString("gender");

                // The cache is used only when all four keys are present. A missing key, or a
                // decrypt exception caught below, falls through to the network path without
                // telling the caller.
                if (encId != null && encName != null && encDob != null && encGender != null) {
                    String decId = CryptoUtils.decrypt(encId);
                    String decName = CryptoUtils.decrypt(encName);
                    String decDob = CryptoUtils.decrypt(encDob);
                    String decGender = CryptoUtils.decrypt(encGender);
                    resultListener.onResult(new UserDetails(decId, decName, decDob, decGender));
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.log(TAG, "error decrypting userdata");
            }
        }

        // if not,sync from digilocker
        if (NetworkHelper.isTokenExpired(mContext)) {
            // After a refresh the whole method runs again, cache check included. If the refresh
            // fails, its error goes to onAccessToken.
            refreshAccessToken(new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.log(TAG, "token refreshed");
                    loadUserDetails(resultListener);
                }

                @Override
                public void onError(String error) {
                    resultListener.onAccessToken(error);
                }
            });
            return;
        }
        // fetch data if token exists
        UserInfoRequest userInfoRequest = new UserInfoRequest(mContext, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                // A null parse result makes the first getter throw inside the try. That case is
                // therefore reported as "Error encrypting user data", like a real encryption
                // failure.
                UserDetails aadhaarDetails = responseParser.parseUserDetailsResponse(response);

                try {
                    String encId = CryptoUtils.encrypt(aadhaarDetails.getDigilockerId());
                    String encName = CryptoUtils.encrypt(aadhaarDetails.getName());
                    String encDob = CryptoUtils.encrypt(aadhaarDetails.getDob());
                    String encGender = CryptoUtils.encrypt(aadhaarDetails.getGender());

                    // Written under the same four keys that the cache branch reads, so the next
                    // call is answered locally.
                    NetworkPreferences.getInstance(mContext).putString("digilockerid", encId);
                    NetworkPreferences.getInstance(mContext).putString("name", encName);
                    NetworkPreferences.getInstance(mContext).putString("dob", encDob);
                    NetworkPreferences.getInstance(mContext).putString("gender", encGender);

                    // The caller receives the parsed plain object, not the encrypted copy that was
                    // just stored.
                    resultListener.onResult(aadhaarDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.log(TAG, "error encrypting user data");
                    resultListener.onAccessToken("Error encrypting user data");
                }
            }

            @Override
            public void onError(String error) {
                resultListener.onAccessToken(error);
            }
        });

        // The access token is decrypted when the request is built, and a null from a failed
        // decrypt is sent as is.
        RequestManager.getInstance(mContext).addToRequestQueue(userInfoRequest.fetchUserInfo(getAccessToken()));
    }

    /**
     * Returns null for a missing or empty stored value and when decryption throws.
     */
    public String getName() {
        String encName = NetworkPreferences.getInstance(mContext).getString("name");
        if (encName != null && !encName.contentEquals("")) {
            try {
                return CryptoUtils.decrypt(encName);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Unlike getName, this also rejects an empty decrypted string, so an encrypted empty date
     * comes back as null rather than an empty string.
     */
    public String getDob() {
        String dob = NetworkPreferences.getInstance(mContext).getString("dob");
        if (dob != null && !dob.contentEquals("")) {
            try {
                dob = CryptoUtils.decrypt(dob);
                if (dob != null && !dob.contentEquals("")) {
                    return dob;
                }
            } catch (Exception e) {
                //Crypto error
            }
        }
        return null;
    }

    /**
     * Resets the holder to an empty list and returns it at once; the result arrives later on the
     * same holder. Observers first see the empty list, then either that list with the parsed
     * issuers appended or null after a request or refresh failure. After a successful refresh, the
     * recursive call resets the holder to empty a second time before querying.
     */
    public MutableLiveData<List<DocumentRecord>> fetchIssuers() {
        mIssuers.setValue(new ArrayList<>());

        if (NetworkHelper.isTokenExpired(mContext)) {
            refreshAccessToken(new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.log(TAG, "token refreshed");
                    fetchIssuers();
                }

                @Override
                public void onError(String error) {
                    mIssuers.setValue(null);
                }
            });
            return mIssuers;
        }

        IssuersRequest issuersRequest = new IssuersRequest(mContext, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                // getValue is null only if an overlapping call has already failed and set null. In
                // that case null is posted again instead of a partial list.
                List<DocumentRecord> existingIssuers = mIssuers.getValue();
                if (existingIssuers != null) {
                    existingIssuers.addAll(responseParser.parseIssuersResponse(response));
                }
                mIssuers.setValue(existingIssuers);
            }

            @Override
            public void onError(String error) {
                LogUtils.log(TAG, "error in fetching issuer list");
                mIssuers.setValue(null);
            }
        });

        RequestManager.getInstance(mContext).addToRequestQueue(issuersRequest.fetchIssuers());
        return mIssuers;
    }

    /**
     * Same reset, append and null-on-error rule as fetchIssuers, keyed by docType and orgId.
     */
    public MutableLiveData<List<DocumentItem>> fetchParameters(final String docType, final String orgId) {
        mParameters.setValue(new ArrayList<>());

        // The expiry branch returns the same holder right away; the refreshed retry fills or nulls
        // it later.
        if (NetworkHelper.isTokenExpired(mContext)) {
            refreshAccessToken(new ResponseListener() {
                @Override
                public void onSuccess(String tokenResponse) {
                    LogUtils.log(TAG, "token refreshed");
                    fetchParameters(docType, orgId);
                }

                @Override
                public void onError(String error) {
                    LogUtils.log(TAG, "Error refreshing token");
                    mParameters.setValue(null);
                }
            });
            return mParameters;
        }

        ParametersRequest parametersRequest = new ParametersRequest(mContext, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                List<DocumentItem> documents = mParameters.getValue();

                if (documents != null) {
                    documents.addAll(responseParser.parseParametersResponse(response));
                }

                mParameters.setValue(documents);
            }

            @Override
            public void onError(String error) {
                mParameters.setValue(null);
            }
        });

        RequestManager.getInstance(mContext).addToRequestQueue(parametersRequest.fetchParameters(docType, orgId));
        return mParameters;
    }

    /**
     * Asks the server to pull one document for the given issuer, type and parameter map. On
     * success the listener receives the document URI parsed from the reply, not the raw response.
     * A failed refresh passes the refresh error through unchanged.
     */
    public void fetchDocumentFile(final String issuerId, final String docType, final HashMap<String, String> parameters, final ResponseListener listener) {
        if (NetworkHelper.isTokenExpired(mContext)) {
            refreshAccessToken(new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.log(TAG, "token refreshed");
                    fetchDocumentFile(issuerId, docType, parameters, listener);
                }

                @Override
                public void onError(String error) {
                    LogUtils.log(TAG, "Error refreshing token");
                    listener.onError(error);
                }
            });
            return;
        }

        PullDocumentRequest pullDocumentRequest = new PullDocumentRequest(mContext, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                // The statistics event is reported before parsing, so it fires for every
                // successful reply, including one whose URI cannot be parsed.
                StatisticsUtils.reportEvent(mContext, 20199004, 2019900401, null, false);
                final String documentUri = responseParser.parseUriResponse(response);
                listener.onSuccess(documentUri);
            }

            @Override
            public void onError(String errorResponse) {
                listener.onError(errorResponse);
            }
        });

        RequestManager.getInstance(mContext).addToRequestQueue(pullDocumentRequest.pullDocument(issuerId, docType, "Y", parameters, getAccessToken()));
    }

    /**
     * Uses the same reset-to-empty, null-on-error holder pattern as fetchIssuers, but a successful
     * reply also writes to the database. Each listed document whose URI has no stored id is saved,
     * and issuer rows are marked as fetched according to the document names.
     */
    public MutableLiveData<List<DocumentEntity>> fetchDocuments() {
        mRemoteDocuments.setValue(new ArrayList<>());
        if (NetworkHelper.isTokenExpired(mContext)) {
            refreshAccessToken(new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.log(TAG, "Token refreshed");
                    fetchDocuments();
                }

                @Override
                public void onError(String error) {
                    LogUtils.log(TAG, "Error refreshing token");
                    mRemoteDocuments.setValue(null);
                }
            });
            return mRemoteDocuments;
        }

        IssuedFilesRequest issuedFilesRequest = new IssuedFilesRequest(mContext, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                List<DocumentEntity> documents = mRemoteDocuments.getValue();
                if (documents != null) {
                    // updateAadhaarLinkState receives true when the parsed list is empty and
                    // stores it as the request state's cancelled flag.
                    List<DocumentEntity> fetchedDocuments = responseParser.parseItemsResponse(response);
                    //report whether the issued list came back empty
                    updateAadhaarLinkState(fetchedDocuments.isEmpty());
                    documents.addAll(fetchedDocuments);
                }
                mRemoteDocuments.setValue(documents);
                // A failed fetch that overlapped this one has already set the holder to null.
                if (documents == null) {
                    return;
                }
                // Walks the holder's list, which after the reset at the start holds the documents
                // from this reply.
                for (DocumentEntity document : documents) {
                    // A getIdByUri result of 0 is treated as not stored yet, so syncing the same
                    // URI again does not insert a second row.
                    if (getIdByUri(document.getDocumentUri()) == 0) {
                        saveDocument(document);
                    }
                    // A name found in VaultConstants.documentTypes marks that issuer directly. The
                    // two insurance names below are folded into the single issuer name Vehicle
                    // Insurance, and any other name marks nothing.
                    if (VaultConstants.documentTypes.contains(document.getDocumentName())) {
                        markIssuerFetched(document.getDocumentName());
                    } else if (document.getDocumentName().equals("Insurance Policy Certificate - Two Wheeler") || document.getDocumentName().equals("Insurance Policy - Car"))
                        markIssuerFetched("Vehicle Insurance");
                }
            }

            @Override
            public void onError(String errorResponse) {
                mRemoteDocuments.setValue(null);
            }
        });

        RequestManager.getInstance(mContext).addToRequestQueue(issuedFilesRequest.fetchIssuedFiles(getAccessToken()));
        return mRemoteDocuments;
    }

    /**
     * Starts a fresh crawl of the uploaded-files tree, using an empty page token, only when no
     * page request is pending. A second call made during a crawl returns at once. The URI set is
     * replaced so that the prune in refreshUploadedDocsInDb compares against this crawl's results
     * only.
     */
    public void syncUploadedDocuments() {
        if (uploadedDocumentsRequests.get() != 0) {
            LogUtils.log(TAG, "requestUploadedDocument() : previous request is not finished, returning without processing.");
            return;
        }
        uploadedDocuments = new HashSet<>();
        uploadedDocumentsRequests.set(0);
        fetchUploadedPage("");
    }

    /**
     * Fetches one page of the uploaded-files listing. The counter is raised just before the
     * request is queued and lowered exactly once per response in refreshUploadedDocsInDb.
     */
    private void fetchUploadedPage(final String pageToken) {
        if (NetworkHelper.isTokenExpired(mContext)) {
            refreshAccessToken(new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.log(TAG, "Token Refreshed");
                    fetchUploadedPage(pageToken);
                }

                @Override
                public void onError(String error) {
                    // A failed refresh only logs. The counter was never raised for this page, so
                    // no decrement is owed, and this page triggers no prune.
                    LogUtils.log(TAG, "Error getting uploaded document as token could not be refreshed");
                }
            });
            return;
        }

        FileRequest fileRequest = new FileRequest(mContext, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                List<DocumentEntity> documentEntities = responseParser.parseFileListResponse(response);
                List<String> folderIds = responseParser.parseFolderIdsResponse(response);
                // Each new URI is saved, and every URI is added to the crawl's set, so rows that
                // were already stored still count as present during pruning.
                for (int i = 0; i < documentEntities.size(); i++) {
                    if (getIdByUri(documentEntities.get(i).getDocumentUri()) == 0) {
                        saveDocument(documentEntities.get(i));
                    }
                    uploadedDocuments.add(documentEntities.get(i).getDocumentUri());
                }
                // Child folders are queued, each raising the counter, before this page's own
                // decrement. For example, a root page returning two folders moves the count 1, 3,
                // then 2; the prune runs only when the second child answers and the count reaches
                // 0.
                for (String element : folderIds) {
                    fetchUploadedPage(element);
                }
                refreshUploadedDocsInDb();
            }

            @Override
            public void onError(String error) {
                // Errors decrement too; without this, one failed page would keep the counter above
                // zero and the prune would never run.
                refreshUploadedDocsInDb();
            }
        });

        uploadedDocumentsRequests.getAndIncrement();
        RequestManager.getInstance(mContext).addToRequestQueue(fileRequest.fetchFile(getAccessToken(), pageToken));
    }

    private void refreshUploadedDocsInDb() {
        // decrementAndGet returns the value after the decrement, so the prune below runs once,
        // when the last outstanding page has answered. Every page response, success or error,
        // calls this exactly once.
        if (uploadedDocumentsRequests.decrementAndGet() == 0) {
            LogUtils.log(TAG, "checkAndRefreshUploadedDocumentsInDb: performing refresh for uploadDocuments size : " + uploadedDocuments.size());
            // Only non-issued rows from getNonLocalDocuments are candidates, and a candidate
            // survives only if its URI was seen in this crawl. If the crawl collected no URIs at
            // all, every non-issued candidate is removed.
            List<DocumentEntity> docs = getNonLocalDocuments();
            if (docs != null && docs.size() > 0) {
                for (DocumentEntity doc : docs) {
                    if (!doc.isIssued()) {
                        boolean toDelete = true;
                        if (uploadedDocuments != null && uploadedDocuments.size() > 0) {
                            if (uploadedDocuments.contains(doc.getDocumentUri())) {
                                toDelete = false;
                            }
                        }
                        if (toDelete) {
                            // The stored files go first, then the row is removed through
                            // deleteDocumentById, which calls deleteById.
                            DocumentFileUtils.deleteDocument(mContext, doc);
                            deleteDocumentById(doc.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * After the usual expiry check, the upload listener forwards the server's response or error
     * string unchanged. A failed refresh reports a fixed message instead of the refresh error.
     */
    public void uploadFile(final String filePath, final ResponseListener listener) {
        if (NetworkHelper.isTokenExpired(mContext)) {
            refreshAccessToken(new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.log(TAG, " Token Refreshed");
                    uploadFile(filePath,listener);
                }

                @Override
                public void onError(String error) {
                    LogUtils.log(TAG, "Error refreshing token");
                    listener.onError("Error refreshing token");
                }
            });
            return;
        }
        UploadFileRequest uploadFileRequest = new UploadFileRequest(mContext, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                listener.onSuccess(response);
            }

            @Override
            public void onError(String errorResponse) {
                listener.onError(errorResponse);
            }
        });

        RequestManager.getInstance(mContext).addToRequestQueue(uploadFileRequest.createUploadRequest(getAccessToken(), filePath));
    }

    /**
     * Downloads a document file and, for PDFs, renders its first page to an image before reporting
     * success. The URI is marked open and the fetched state is updated before the request is
     * queued. On success the URI is unmarked and the fetch time set to now; on failure the URI is
     * unmarked and the fetched state is written again from the flag read before the download.
     */
    public void downloadDocument(final DocumentEntity document, final ResponseListener okListener) {
        final String documentName = document.getDocumentName();
        final String documentUri = document.getDocumentUri();
        final String mimeType = document.getMimeType();
        final boolean local = document.isLocal();
        final boolean issued = document.isIssued();
        final boolean isLastFetched = document.isFetched();
        // A null or empty mime type is treated as pdf, so a document stored with an empty mime
        // type downloads as pdf and is passed to convertPdfToImage.
        final String resolvedMimeType = mimeType == null || mimeType.equals("") ? "pdf" : mimeType;

        if (NetworkHelper.isTokenExpired(mContext)) {
            refreshAccessToken(new ResponseListener() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.log(TAG, "Token Refreshed");
                    downloadDocument(document, okListener);
                }

                @Override
                public void onError(String error) {
                    LogUtils.log(TAG, "Error refreshing token");
                    okListener.onError(error);
                }
            });
            return;
        }

        addOpenUri(document.getDocumentUri());
        // isLastFetched chooses the branch in updateFetchedState: true stamps the current time,
        // false writes back the stored time.
        updateFetchedState(document.getId(), isLastFetched);
        DocumentDownloader documentDownloader = new DocumentDownloader(mContext, new ResponseListener() {
            @Override
            public void onSuccess(String filename) {
                // Any mime type containing pdf is converted. Other types skip conversion and go
                // straight to the success steps.
                if (resolvedMimeType == null || resolvedMimeType.equals("") || resolvedMimeType.contains("pdf")) {
                    boolean isConverted = convertPdfToImage(filename, documentUri, local, issued);
                    LogUtils.log(TAG, "isConverted:" + isConverted);
                    if (!isConverted) {
                        // On conversion failure this listener's own onError runs first: it unmarks
                        // the URI, restores the fetched state and passes the localized
                        // document_error string to the caller. The document's stored files are
                        // deleted afterwards, and success is never reported.
                        onError(mContext.getString(R.string.document_error));
                        DocumentFileUtils.deleteDocument(mContext, document);
                        return;
                    }
                }
                removeOpenUri(document.getDocumentUri());
                // The id is looked up again by URI instead of being taken from the entity, and
                // updateFetchTime stamps it with the current time.
                int id = getIdByUri(documentUri);
                updateFetchTime(id, System.currentTimeMillis());
                okListener.onSuccess(filename);
            }

            @Override
            public void onError(String errorResponse) {
                LogUtils.log(TAG, " Error getting file from uri");
                removeOpenUri(document.getDocumentUri());
                updateFetchedState(document.getId(), isLastFetched);
                okListener.onError(errorResponse);
            }
        });

        // The downloader receives the resolved mime type rather than the raw one, along with the
        // local and issued flags and the decrypted access token.
        RequestManager.getInstance(mContext).addToRequestQueue(documentDownloader.downloadDocument(documentName, documentUri, resolvedMimeType, local, issued, getAccessToken()));
    }

    /**
     * True stamps the current time through setFetched; false writes back the value read by
     * getFetchTime through clearFetched.
     */
    public void updateFetchedState(int id, boolean isFetched) {
        if (isFetched)
            updateFetchTime(id, System.currentTimeMillis());
        else
            updateLastFetch(id, getFetchTime(id));
    }

    /**
     * pdfName is the downloaded file path, and docName is used only to name the output;
     * downloadDocument passes the document URI. Returns false when the PDF cannot be opened or
     * rendered, when no bitmap was produced or when writing throws. It returns true only after the
     * first page has been written. The output folder is chosen with local taking precedence over
     * issued, and uploaded as the fallback.
     */
    public boolean convertPdfToImage(String pdfName, String docName, boolean local, boolean issued) {
        //get the downloaded pdf name
        String path = pdfName;

        File file = new File(path);
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        // A pageCount of 1 limits the loop to page index 0.
        int pageCount = 1;

        //open a pdf renderer; closing it also closes the file descriptor
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {

            //render only the first page
            PdfRenderer.Page page;
            for (int i = 0; i < pageCount; i++) {
                page = renderer.openPage(i);

                //create a new image
                int widthDp = (page.getWidth() / 72) * mContext.getResources().getDisplayMetrics().densityDpi;
                int heightDp = (page.getHeight() / 72) * mContext.getResources().getDisplayMetrics().densityDpi;

                // PdfRenderer page sizes are in points, a seventy-second of an inch, and the
                // divisions here are integer. A 612 by 792 page at densityDpi 420 gives 8 and 11,
                // then 3360 by 4620, halved to a 1680 by 2310 bitmap. A page narrower than 72
                // points yields width 0; createBitmap then throws, and the catch returns false.
                Bitmap temp = Bitmap.createBitmap(widthDp / 2, heightDp / 2, Bitmap.Config.ARGB_8888);

                //create a canvas
                Canvas canvas = new Canvas(temp);
                // Filling with white first means areas the page leaves transparent end up white in
                // the saved image.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(temp, 0, 0, null);

                //now render the page into the bitmap
                page.render(temp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage or before the renderer closes.
                page.close();

                //add it to the bitmaps
                bitmaps.add(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        String locPath;
        if (local) {
            locPath = mContext.getFilesDir().getPath() + File.separator + "ConvertedImagesLocal";
        } else if (issued) {
            locPath = mContext.getFilesDir().getPath() + File.separator + "ConvertedImagesIssued";
        } else {
            locPath = mContext.getFilesDir().getPath() + File.separator + "ConvertedImagesUploaded";
        }

        File mediaDir = new File(locPath);
        File imgFile = null;
        // mkdir creates only the last directory level and its result is not checked. A failure
        // surfaces as an exception from FileOutputStream and a false return.
        if (!mediaDir.exists()) {
            mediaDir.mkdir();
        }

        // FileOutputStream truncates, so an earlier image with the same docName in that folder is
        // overwritten.
        imgFile = new File(mediaDir, docName + ".png");

        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(imgFile);
            if (bitmaps.size() > 0) {
                // Only the first bitmap is written, at quality 100.
                bitmaps.get(0).compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();

            } else {
                LogUtils.log(TAG, "No bitmap found");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG, "error converting to image");
            return false;
        } finally {
            // The stream is closed on every path after it opened, including the early return when
            // no bitmap exists.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }



    //database queries

    public boolean insertDocument(String documentName, String documentUri, String mimeType, boolean local) {
        // Builds a new entity from the given name, URI, mime type and local flag, plus fixed
        // values and the current time. Returns true when the DAO's insert result is positive.
        DocumentEntity documentEntity = new DocumentEntity(documentName, "", documentUri, "", "date", mimeType, 0, true, false, local, true, false, false, System.currentTimeMillis(), 0L, "All");
        return documentDao.insert(documentEntity) > 0;
    }

    public int countByName(final String documentName) {
        return documentDao.countByName(documentName);
    }

    /**
     * Returns 1 for a name that matches, ignoring case, any of the four built-in titles. Otherwise
     * it returns the number of stored tags with that name, so zero comes back only for a name that
     * is neither built in nor stored.
     */
    public int getCategoryType(String categoryName) {
        if (mContext.getString(R.string.all_title).equalsIgnoreCase(categoryName) || mContext.getString(R.string.ready_to_download_title).equalsIgnoreCase(categoryName)
                || mContext.getString(R.string.recommended_text).equalsIgnoreCase(categoryName) || mContext.getString(R.string.favorites_text).equalsIgnoreCase(categoryName)) {
            return 1;
        } else {
            return tagDao.countByName(categoryName);
        }
    }

    /**
     * Performs no duplicate check itself; both sync paths call getIdByUri before it.
     */
    public boolean saveDocument(DocumentEntity document) {
        return documentDao.insert(document) > 0;
    }

    public int deleteDocumentById(final int docId) {
        return documentDao.deleteById(docId);
    }

    /**
     * A result of 0 is what the sync code treats as absent.
     */
    private int getIdByUri(String documentUri) {
        return documentDao.getIdByUri(documentUri);
    }

    //select queries
    public LiveData<List<DocumentEntity>> getAllDocuments() {
        // Backed by the DAO's fetched-documents query, not an unfiltered one.
        return documentDao.getFetchedDocuments();
    }

    public LiveData<DocumentEntity> getDocumentByName(final String name) {
        return documentDao.getDocumentByName(name);
    }

    public LiveData<DocumentEntity> getDocumentByUri(final String uri) {
        return documentDao.getDocumentByUri(uri);
    }

    public int countFavourites() {
        return documentDao.getFavouriteCount();
    }

    public LiveData<Integer> getIssuerCount() {
        return issuerDao.countPending();
    }

    public LiveData<List<DocumentEntity>> getIssuedDocuments() {
        return documentDao.getIssuedDocuments();
    }

    public LiveData<List<DocumentEntity>> getDocumentsByCategory(String categoryName) {
        return documentDao.getDocumentsByCategory(categoryName);
    }

    public List<DocumentEntity> getDocumentListByCategory(String category) {
        return documentDao.getDocumentListByCategory(category);
    }

    public LiveData<List<DocumentEntity>> getRecommendedDocuments() {
        return documentDao.getRecommendedDocuments();
    }

    public LiveData<List<DocumentEntity>> getFavouriteDocuments() {
        return documentDao.getFavouriteDocuments();
    }

    public LiveData<List<DocumentEntity>> getReadyToDownloadDocuments() {
        // Maps to the DAO's query for unfetched remote documents.
        return documentDao.getUnfetchedRemoteDocuments();
    }


    //updates
    public boolean addFavourite(int id) {
        // Allows at most eight favourites: with seven stored the eighth is set, and with eight
        // stored the call returns false without touching the row. Success requires exactly one
        // updated row, so an unknown id also gives false.
        int docs = countFavourites();
        if (docs < 8) {
            return documentDao.setFavourite(id, System.currentTimeMillis()) == 1;
        } else {
            return false;
        }
    }

    public boolean removeFavourite(int id) {
        return documentDao.unsetFavourite(id) == 1;
    }

    /**
     * This and updateLastFetch report true only when exactly one row changed.
     */
    public boolean updateFetchTime(int docId, long updateTime) {
        return documentDao.setFetched(docId, updateTime) == 1;
    }

    public boolean updateLastFetch(int docId, long updateTime) {
        return documentDao.clearFetched(docId, updateTime) == 1;
    }

    /**
     * updateFetchedState reads this so it can write the current value back through clearFetched.
     */
    public long getFetchTime(int id){
        return documentDao.getDocumentUpdateTime(id);
    }

    /**
     * Source list for both the upload prune and SignOutTask's deletions.
     */
    public List<DocumentEntity> getNonLocalDocuments() {
        return documentDao.getNonLocalDocumentList();
    }

    public boolean updateDocumentName(final int docId, final String name, final long modTime) {
        return documentDao.updateName(docId, name, modTime) == 1;
    }

    /**
     * A new tag is inserted with id 0 and the given name. Returns true on a positive insert
     * result.
     */
    public boolean insertTag(String categoryName) {
        return tagDao.insert(new IdNamePair(0, categoryName)) > 0;
    }

    public LiveData<List<IdNamePair>> getTags() {
        return tagDao.getAll();
    }

    /**
     * Returns true when at least one row with that name was deleted.
     */
    public boolean deleteTag(String categoryName) {
        return tagDao.deleteByName(categoryName) > 0;
    }

    /**
     * Fetches the document types offered by one issuer and records the outcome in documentCache
     * under issuerParam before calling back. The same list object goes to the cache and to the
     * callback on success; null goes to both on error. A key mapped to null therefore marks a
     * failed fetch. This request makes no token expiry check.
     */
    public void fetchIssuerDocuments(final String issuerParam, final DocumentListCallback callback) {
        DocTypeRequest request = new DocTypeRequest(mContext, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                List<DocumentEntity> documentDetails = new ArrayList<>();
                documentDetails.addAll(responseParser.parseDocumentsResponse(response));
                documentCache.put(issuerParam, documentDetails);
                callback.onDocumentListReceived(issuerParam, documentDetails);
            }

            @Override
            public void onError(String error) {
                documentCache.put(issuerParam, null);
                callback.onDocumentListReceived(issuerParam, null);
            }
        });

        RequestManager.getInstance(mContext).addToRequestQueue(request.fetchDocTypes(issuerParam));
    }

    /**
     * Returns the live map, so callers see later fetches and any change they make alters the
     * cache.
     */
    public HashMap<String, List<DocumentEntity>> getDocumentCache() {
        return documentCache;
    }

    /**
     * Stores the encrypted PIN only; returns false if encryption or the preference write throws.
     */
    public boolean savePin(String pin) {
        String encryptedPin;
        try {
            encryptedPin = CryptoUtils.encrypt(pin);
            VaultPreferences.getInstance(mContext).putString("pin", encryptedPin);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG, "Error encrypting pin");
            return false;
        }
        return true;
    }

    /**
     * Returns null when the stored value cannot be read or decryption throws.
     */
    public String getPin() {
        String pin = null;
        try {
            String encPin = VaultPreferences.getInstance(mContext).getString("pin");
            pin = CryptoUtils.decrypt(encPin);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log(TAG, "Error decrypting pin");
        }
        return pin;
    }

    /**
     * Tries to revoke both tokens, then always wipes local data through ClearDataTask. The
     * revocation outcome only decides whether the caller gets onSuccess("success") or
     * onError("error") once the wipe is done. The type codes from checkTokenStatus are ignored
     * here.
     */
    public void signOut(final ResponseListener responseListener) {

        checkTokenStatus(new StatusListener() {
            @Override
            public void onSuccess(String response, int type) {
                ClearDataTask clearDataTask = new ClearDataTask(true, responseListener);
                clearDataTask.execute();
            }

            @Override
            public void onError(String errorResponse, int type) {
                ClearDataTask clearDataTask = new ClearDataTask(false, responseListener);
                clearDataTask.execute();
            }
        });
    }


    /**
     * Revokes the access token, then runs SignOutTask whatever the outcome. The caller is notified
     * right after the task starts, not when it finishes, so data may still be deleting when the
     * callback runs.
     */
    public void unlinkAccount(final ResponseListener responseListener) {

        RevokeTokenRequest revokeTokenRequest = new RevokeTokenRequest(mContext, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                SignOutTask signOutTask = new SignOutTask();
                signOutTask.execute();
                responseListener.onSuccess(response);
            }

            @Override
            public void onError(String errorResponse) {
                SignOutTask signOutTask = new SignOutTask();
                signOutTask.execute();
                responseListener.onError(errorResponse);
            }
        });
        RequestManager.getInstance(mContext).addToRequestQueue(revokeTokenRequest.revokeToken(getAccessToken(), 0));
    }

    /**
     * Revokes the access token (passing 0) and, only if that succeeds, the refresh token (passing
     * 1). It reports success with code 0 when both succeed, error code 1 when the second revoke
     * fails and error code 2 when the first one fails. In the last case the refresh token is never
     * sent.
     */
    private void checkTokenStatus(final StatusListener statusListener) {

        final RevokeTokenRequest revokeTokenRequest = new RevokeTokenRequest(mContext, new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                RevokeTokenRequest refreshRevokeRequest = new RevokeTokenRequest(mContext, new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        statusListener.onSuccess(response, 0);
                    }

                    @Override
                    public void onError(String errorResponse) {
                        statusListener.onError(errorResponse, 1);
                    }
                });
                // The refresh token is decrypted when this inner request is built, after the first
                // revoke has answered.
                RequestManager.getInstance(mContext).addToRequestQueue(refreshRevokeRequest.revokeToken(getRefreshToken(), 1));
            }

            @Override
            public void onError(String errorResponse) {
                statusListener.onError(errorResponse, 2);
            }
        });
        RequestManager.getInstance(mContext).addToRequestQueue(revokeTokenRequest.revokeToken(getAccessToken(), 0));
    }

    /**
     * Background cleanup for unlinking. It removes non-local documents and their files, clears
     * NetworkPreferences, switches VaultPreferences to local use, empties the token and issuer
     * tables and reseeds issuers. Local documents and the tag table are left in place.
     */
    @SuppressLint("StaticFieldLeak")
    private class SignOutTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Each row is deleted before its files; the entity already loaded is still passed to
            // DocumentFileUtils after its row is gone.
            List<DocumentEntity> docs = getNonLocalDocuments();
            if (docs != null && docs.size() > 0) {
                for (DocumentEntity doc : docs) {
                    deleteDocumentById(doc.getId());
                    DocumentFileUtils.deleteDocument(mContext, doc);
                }
            }

            NetworkPreferences.getInstance(mContext).clear();
            VaultPreferences.getInstance(mContext).markUserUsingLocally();

            //clear databases
            authenticationDao.deleteAll();
            issuerDao.deleteAll();
            // seedIssuers inserts only into an empty table, so it must run right after deleteAll
            // to restore the default issuer rows.
            seedIssuers();

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            LogUtils.log(TAG, "signed out : Data is cleared.");
        }
    }

    /**
     * Full wipe used by signOut. doInBackground runs on a worker thread and onPostExecute on the
     * main thread, so the caller's callback arrives on the main thread once every deletion has
     * finished.
     */
    @SuppressLint("StaticFieldLeak")
    private class ClearDataTask extends AsyncTask<Void, Void, String> {

        /**
         * Holds the result of the token revocation check, not of the wipe itself.
         */
        private boolean success;
        private ResponseListener okListener;

        ClearDataTask(boolean isSuccessful, ResponseListener listener) {
            success = isSuccessful;
            okListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Clears both preference stores, empties the tables and closes the database (dropping
         * VaultDatabase's instance, so the next getInstance opens a new one) before its files are
         * deleted, then removes the cache files, the files directory and the database files.
         */
        @Override
        protected String doInBackground(Void... voids) {

            VaultPreferences.getInstance(mContext).clear();
            NetworkPreferences.getInstance(mContext).clear();

            //clear databases
            clearDatabases();

            File cacheDir = mContext.getCacheDir();
            //First clear all files in cache directory
            deleteFiles(cacheDir);

            //clean files dir
            File filesDir = new File(cacheDir.getParentFile().getAbsolutePath() + "/files");
            // Removed depth-first, including the directory itself.
            deleteRecursively(filesDir);

            File databases_dir = new File(mContext.getCacheDir().getParentFile().getAbsolutePath() + "/databases");
            deleteFiles(databases_dir);

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            LogUtils.log(TAG, "signed out : Data is cleared.");
            if (success)
                okListener.onSuccess("success");
            else
                okListener.onError("error");
        }

        /**
         * Children are deleted before their parent because File.delete does not remove a directory
         * that still has contents. The result of each delete is ignored.
         */
        void deleteRecursively(File fileOrDirectory) {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursively(child);

            fileOrDirectory.delete();
        }

        /**
         * Empties the token, document and issuer tables through the DAOs this repository holds,
         * then hands off to destroyInstance; the tag table is not emptied here.
         */
        private void clearDatabases() {
            authenticationDao.deleteAll();
            documentDao.deleteAll();
            issuerDao.deleteAll();
            documentDatabase.destroyInstance();
        }

        /**
         * Deletes direct children only. A subdirectory with contents is left behind, since
         * File.delete cannot remove it.
         */
        private void deleteFiles(File dir) {
            for (File file : dir.listFiles())
                file.delete();
        }
    }

    public DocumentEntity findDocument(String path) {
        return documentDao.findDocumentByUri(path);
    }

    public void updateDocumentCategory(DocumentEntity document, String category) {
        documentDao.updateCategory(document.getId(), category);
    }

    /**
     * Replaces the whole selection; the LinkedHashSet keeps the order in which the given set
     * iterates.
     */
    public void setSelectedItems(Set<String> selectedUris) {
        mSelectedItems.clear();
        mSelectedItems.addAll(selectedUris);
    }

    /**
     * Returns the live set, not a copy, so changes by the caller alter the shared selection.
     */
    public LinkedHashSet<String> getSelectedItems() {
        return mSelectedItems;
    }

    /**
     * Holds one Intent in memory until getIntent reads it; nothing else in this class uses it.
     */
    public void setIntent(Intent intent) {
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public List<DocumentEntity> getFavouriteDocumentList() {
        return documentDao.getFavouriteDocumentList();
    }

    public int countByCategory(String category) {
        return documentDao.countByCategory(category);
    }

    /**
     * Application context from getInstance, used for resources, preferences, files and the request
     * queue.
     */
    private Context mContext;
    private VaultDatabase documentDatabase;
    private AuthenticationDao authenticationDao;
    private DocumentDao documentDao;
    private RecommendationDao issuerDao;
    private CategoryDao tagDao;
    private ResponseParser responseParser;

    /**
     * Only drops the static reference. The next getInstance builds a new repository, which calls
     * VaultDatabase.getInstance and seedIssuers again.
     */
    public static void resetInstance() {
        instance = null;
    }

    private static DocumentRepository instance;


    /**
     * These fetch holders are reset to an empty list when their fetch starts and set to null on
     * failure, so observers can tell loading, results and failure apart.
     */
    private MutableLiveData<List<DocumentRecord>> mIssuers = new MutableLiveData<>();
    private MutableLiveData<List<DocumentEntity>> mAllDocuments = new MutableLiveData<>();
    private MutableLiveData<List<DocumentItem>> mParameters = new MutableLiveData<>();
    private MutableLiveData<List<DocumentEntity>> mRemoteDocuments = new MutableLiveData<>();

    /**
     * Set to true after a refreshed token is stored and to false on any refresh failure, after the
     * caller's callback has run.
     */
    private MutableLiveData<Boolean> refreshTokenLiveData;
    /**
     * Maps an issuer parameter to its document list, or to null after a failed fetch.
     */
    private HashMap<String, List<DocumentEntity>> documentCache = new HashMap<>();
    /**
     * URIs whose download is in progress, kept up to date by downloadDocument.
     */
    private HashSet<String> openUris = new HashSet<>();
    private static final String TAG = DocumentRepository.class.getSimpleName();
    /**
     * Insertion-ordered selection shared across screens through this singleton.
     */
    private LinkedHashSet<String> mSelectedItems = new LinkedHashSet<>();
    private Intent mIntent;

    /**
     * Number of uploaded-files page requests that have been queued but not yet answered.
     */
    private AtomicInteger uploadedDocumentsRequests;
    /**
     * URIs seen during the current crawl; replaced each time syncUploadedDocuments starts one.
     */
    private HashSet<String> uploadedDocuments;

    /**
     * A set already ignores duplicates, so adding a URI twice still leaves one entry, and a single
     * removeOpenUri clears it.
     */
    public void addOpenUri(String selectedUri) {
        if (!openUris.contains(selectedUri)) {
            openUris.add(selectedUri);
        }
    }

    public void removeOpenUri(String selectedUri) {
        if (openUris.contains(selectedUri)) {
            openUris.remove(selectedUri);
        }
    }

    public boolean isOpenUri(String selectedUri) {
        return openUris.contains(selectedUri);
    }


    /**
     * Keeps the application context so the singleton does not hold on to an Activity that was
     * passed in. There is no synchronization; the constructor's setValue calls already require the
     * main thread.
     */
    public static DocumentRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DocumentRepository(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reuses and changes the single RequestState object, then sets it again so observers are
     * notified.
     */
    private void updateAadhaarLinkState(boolean isError) {
        ensureLinkState();
        RequestState requestState = linkState.getValue();
        requestState.setRequestType(NetworkHelper.RequestType.GET_AADHAAR_LINKED_VALUE);
        requestState.setRetryable(false);
        requestState.setCancelled(isError);
        linkState.setValue(requestState);
    }

    /**
     * Returns the same holder on every call, so observers see the state posted by fetchDocuments.
     */
    public MutableLiveData<RequestState> getAadhaarLinkState() {
        ensureLinkState();
        return linkState;
    }

    /**
     * Creates the holder lazily and gives it a default RequestState, so the getValue in
     * updateAadhaarLinkState is never null.
     */
    private void ensureLinkState() {
        if (linkState == null) {
            linkState = new MutableLiveData<>();
        }
        if (linkState.getValue() == null) {
            linkState.setValue(new RequestState());
        }
    }

    /**
     * Created on first use by ensureLinkState rather than in the constructor.
     */
    private MutableLiveData<RequestState> linkState;
}
