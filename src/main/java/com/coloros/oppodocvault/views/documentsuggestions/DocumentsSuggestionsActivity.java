/*
 * Runs the first-run suggestions screen that lists documents ready to download and recommended
 * document types. onCreate first checks the "document_suggestions_shown" preference and, if it is
 * set, jumps straight to LandingScreen. Otherwise it binds DocumentsSuggestionsViewModel and
 * observes five of its streams. Recommended documents set aadhaarIssued, ready documents fill a
 * one-section LandingAdapter, the Aadhaar link state can raise a dialog, issuer names fill a
 * three-column grid, and the issuer count toggles the "more" icon. Done, add-document and a failed
 * Aadhaar link each set the preference, so later launches skip this screen.
 */
package com.coloros.oppodocvault.views.documentsuggestions;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.preferences.NetworkPreferences;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.receivers.ScreenLockReceiver;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.RequestState;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.utils.DialogHelper;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.PermissionUtils;
import com.coloros.oppodocvault.utils.SnackBarUtils;
import com.coloros.oppodocvault.utils.StatisticsUtils;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.adddocument.SelectDocumentsFromCloudActivity;
import com.coloros.oppodocvault.views.landingscreen.DocumentSection;
import com.coloros.oppodocvault.views.landingscreen.LandingListeners;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coloros.oppodocvault.views.landingscreen.adapters.CategoryAdapter;
import com.coloros.oppodocvault.views.landingscreen.adapters.LandingAdapter;
import com.coloros.oppodocvault.views.viewdocument.FetchIntentFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentsSuggestionsActivity extends BaseVaultActivity implements View.OnClickListener, DialogHelper.ConfirmListener {

    private static final String TAG = DocumentsSuggestionsActivity.class.getSimpleName();
    private ScreenLockReceiver screenLockReceiver;

    private TextView recommendedTitleText;
    private ConstraintLayout recommendedTitleLayout;
    private ImageView moreImageView;
    private LandingAdapter readyToDownloadAdapter;
    private CategoryAdapter recommendedAdapter;
    private DocumentsSuggestionsViewModel suggestionsViewModel;
    private ArrayList<String> recommendedNames;
    private DialogHelper dialogHelper;
    private boolean hasReadyDocuments;
    private SnackBarUtils snackBarUtils;

    /**
     * Passed to CategoryAdapter, so taps on the recommended grid go to openDocument with the
     * tapped name.
     */
    LandingListeners.OnItemClickListener itemClickListener = this::openDocument;

    /**
     * Set only by checkAadhaarIssued and never cleared, so once an issued Aadhaar entry has been
     * seen it stays true for this activity instance.
     */
    private boolean aadhaarIssued = false;

    /**
     * This does nothing unless a token is flagged in NetworkPreferences. The Aadhaar Card entry
     * only shows a link hint; every other name is reported and opened in the fetch screen.
     */
    private void openDocument(String documentName) {
        boolean isTokenExist = NetworkPreferences.getInstance(getApplicationContext())
                .getBoolean("is_token_exist");
        if (isTokenExist) {

            if (documentName.equals("Aadhaar Card")) {
                Toast.makeText(this, getString(R.string.digilocker_account_link_text), Toast.LENGTH_SHORT).show();
            } else {
                HashMap<String, Object> browseMode = new HashMap<>();
                browseMode.put("screen_type", 1);
                // The same screen_type value 1 is also sent with the event in downloadDocument.
                StatisticsUtils.reportEvent(getApplicationContext(), 20199003,
                        2019900304, browseMode, false);

                Intent i = FetchIntentFactory.createFetchIntent(documentName, this);
                startActivity(i);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        limitFontScale(getResources().getConfiguration());

        CommonUtils.setTransparentBars(this, false);

        dialogHelper = new DialogHelper(this);

        // The preference is written by the Done and add-document buttons and by a failed Aadhaar
        // link check. Returning right after finish() keeps the layout, receiver and observers from
        // being set up on an activity that is closing.
        if (VaultPreferences.getInstance(getApplicationContext()).getBoolean("document_suggestions_shown")) {
            startActivity(new Intent(this, LandingScreen.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_documents_suggestions);
        // Kept so that onDestroy can unregister the same receiver.
        screenLockReceiver = CommonUtils.registerScreenLockReceiver(this);

        // ViewModelProviders returns the same instance across configuration changes, but init runs
        // on every onCreate. Its streams are rebound and, with a token, the network fetches start
        // again each time.
        suggestionsViewModel = ViewModelProviders.of(this).get(DocumentsSuggestionsViewModel.class);
        suggestionsViewModel.init(this);

        recommendedTitleLayout = findViewById(R.id.recommended_title_layout);
        recommendedTitleText = findViewById(R.id.recommended_title_text_view);
        moreImageView = findViewById(R.id.more_image_recommended);

        TextView addDocumentView = findViewById(R.id.bottom_add_document);
        moreImageView.setOnClickListener(this);

        suggestionsViewModel.getRecommendedDocuments().observe(this, this::checkAadhaarIssued);
        hasReadyDocuments = false;

        suggestionsViewModel.getReadyToDownloadDocuments().observe(this, this::onReadyDocumentsChanged);
        suggestionsViewModel.getAadhaarLinkStatus().observe(this, this::onAadhaarLinkStatus);

        suggestionsViewModel.getSuggestedDocumentNames().observe(this, this::updateRecommended);

        suggestionsViewModel.getDocumentCount().observe(this, this::updateMoreVisibility);

        addDocumentView.setOnClickListener(this);

        // The recyclers are built after the observers are attached. This works because LiveData
        // delivers only once the activity reaches STARTED, after onCreate returns, so
        // readyToDownloadAdapter and recommendedNames exist by the first callback.
        setupReadyRecycler();
        setupRecommendedRecycler();
        findViewById(R.id.donebutton).setOnClickListener(this);
    }


    /**
     * Looks for a non-null entry that is issued, has the Aadhaar issuer fragment in its URI and is
     * named "Aadhaar Card", and stops at the first match. A null or empty list changes nothing.
     */
    private void checkAadhaarIssued(List<DocumentEntity> suggestedDocuments) {
        if (suggestedDocuments != null && suggestedDocuments.size() > 0) {
            for (DocumentEntity entity : suggestedDocuments) {
                if (entity != null && entity.isIssued() && entity.getDocumentUri().contains("in.gov.uidai-ADHAR") && entity.getDocumentName().equals("Aadhaar Card")) {
                    aadhaarIssued = true;
                    break;
                }
            }
        }
    }

    /**
     * A null emission is ignored and the adapter keeps what it showed before.
     */
    private void onReadyDocumentsChanged(List<DocumentEntity> documents) {
        LogUtils.log(TAG, "getReadyToDownloadDocuments.observe");
        if (documents != null) {
            // Aadhaar entries are left out of the ready-to-download list
            CopyOnWriteArrayList<DocumentEntity> temp = new CopyOnWriteArrayList<>(documents);
            // Removing inside the loop is allowed because a CopyOnWriteArrayList iterator walks a
            // snapshot taken when the loop starts, where an ArrayList would throw
            // ConcurrentModificationException. For example, [PAN Card, Aadhaar Card] leaves temp
            // as [PAN Card].
            for (DocumentEntity entity : temp) {
                if (entity.getDocumentUri().contains("in.gov.uidai-ADHAR") && entity.getDocumentName().equals("Aadhaar Card")) {
                    temp.remove(entity);
                }
            }
            if (!hasReadyDocuments && temp.size() > 0) {
                LogUtils.log(TAG, "getReadyToDownloadDocuments.not empty");
                for (DocumentEntity entity : temp) {
                    if (!aadhaarIssued && entity.getDocumentUri().contains("in.gov.uidai-ADHAR") && entity.getDocumentName().equals("Aadhaar Card")) {
                        hasReadyDocuments = true;
                        break;
                    }
                }
            }
            LogUtils.log(TAG, "getReadyToDownloadDocuments :" + temp.size());
            // Non-empty results become a single section titled "Ready to Download", the same text
            // that downloadDocument requires as its category before it acts.
            if (!temp.isEmpty()) {
                DocumentSection section = new DocumentSection("Ready to Download", temp);
                ArrayList<DocumentSection> documentSections = new ArrayList<>();
                documentSections.add(section);
                readyToDownloadAdapter.setSections(documentSections);
            } else {
                // An empty result clears the adapter, so items shown earlier disappear.
                readyToDownloadAdapter.setSections(new ArrayList<>());
            }
        }
    }

    /**
     * Reacts only to a cancelled GET_AADHAAR_LINKED_VALUE state that is not yet retryable. Setting
     * it retryable marks that same RequestState object as handled, so a later emission of it does
     * not show the dialog again. The Aadhaar hint is hidden and the preference is stored.
     * Confirming the dialog calls onConfirm, which opens LandingScreen.
     */
    private void onAadhaarLinkStatus(RequestState response) {
        if (response != null && response.getRequestType() == NetworkHelper.RequestType.GET_AADHAAR_LINKED_VALUE) {
            if (!response.isRetryable() && response.isCancelled()) {
                response.setRetryable(true);
                findViewById(R.id.here_aadhaar_textview).setVisibility(View.INVISIBLE);
                findViewById(R.id.aadhaar_image).setVisibility(View.INVISIBLE);
                VaultPreferences.getInstance(getApplicationContext()).putBoolean("document_suggestions_shown", true);
                dialogHelper.showResourceDialog(R.string.account_not_linked, R.string.digilocker_account_link_text, this);
            }
        }
    }

    /**
     * recommendedNames is the same list that CategoryAdapter holds, so it is cleared and refilled
     * in place rather than replaced. Types are kept in VaultConstants.documentTypes order, and
     * issuer names not in that array are dropped. For example, types [A, B, C] with issuers [C, A]
     * give [A, C] and the title "<recommended_text> (2)". The notify and title steps sit inside
     * the loop and run once per type, so the last pass sets the final state.
     */
    private void updateRecommended(List<String> issuerNames) {
        recommendedNames.clear();
        for (String document : VaultConstants.documentTypes) {
            if (issuerNames.contains(document)) {
                recommendedNames.add(document);
            }
            recommendedAdapter.notifyDataSetChanged();
            if (recommendedNames.size() > 0) {
                recommendedTitleLayout.setVisibility(View.VISIBLE);
                recommendedTitleText.setText(getResources().getString(R.string.recommended_text) + " " + "(" + recommendedNames.size() + ")");
            } else {
                recommendedTitleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The count comes from the repository's issuer count. Any positive value shows the "more"
     * icon, which leads to cloud document selection.
     */
    private void updateMoreVisibility(Integer recommendedCount) {
        if (recommendedCount > 0) {
            moreImageView.setVisibility(View.VISIBLE);
        } else {
            moreImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and finishAffinity also finishes the activities below it
        // with the same affinity, so Back leaves the app instead of returning to an earlier
        // screen.
        super.onBackPressed();
        finishAffinity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CommonUtils.unregisterScreenLockReceiver(this, screenLockReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 1, if write-storage permission is still missing, the rationale is shown
        // while the system would still prompt. Once shouldShowRequestPermissionRationale returns
        // false, as after a permanent denial, the user is sent to app settings instead.
        switch (requestCode) {
            case 1:
                if (!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionUtils.showPermissionRationale(this);
                    } else {
                        PermissionUtils.openAppSettings(this);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    private void setupReadyRecycler() {
        RecyclerView recyclerView = findViewById(R.id.ready_to_download_documents_recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts empty and is filled only through setSections in onReadyDocumentsChanged.
        readyToDownloadAdapter = new LandingAdapter(this, new ArrayList<>(), false);
        recyclerView.setAdapter(readyToDownloadAdapter);
    }

    private void setupRecommendedRecycler() {
        RecyclerView recyclerView = findViewById(R.id.recommended_documents_recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Created here and shared with the adapter, which updateRecommended depends on to refresh
        // the grid by mutating this list.
        recommendedNames = new ArrayList<>();
        recommendedAdapter = new CategoryAdapter(this, recommendedNames, itemClickListener);
        recyclerView.setAdapter(recommendedAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating anything, so no menu items are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only items from the "Ready to Download" section are acted on. A URI for which isDownloading
     * returns true is skipped, and no event is reported when the network check fails.
     */
    public void downloadDocument(DocumentEntity entity, String category) {
        if (category.equals("Ready to Download") && !suggestionsViewModel.isDownloading(entity.getDocumentUri())) {
            if (!NetworkHelper.checkNetworkAvailable(this, true)) {
                return;
            }
            HashMap<String, Object> browseMode = new HashMap<>();
            browseMode.put("screen_type", 1);
            StatisticsUtils.reportEvent(getApplicationContext(), 20199003,
                    2019900303, browseMode, false);

            // On success a SnackBarUtils is built for this activity to show the download message.
            suggestionsViewModel.downloadDocument(entity, new ResponseListener() {
                @Override
                public void onSuccess(String message) {
                    snackBarUtils = new SnackBarUtils(thisActivity());
                    snackBarUtils.showDownloadSuccess();
                }

                @Override
                public void onError(String error) {
                    // An error whose message equals the document_error string is shown as that
                    // text. Any other error message is replaced by the generic
                    // error_downloading_doc toast.
                    if (!error.contentEquals(getString(R.string.document_error))) {
                        Toast.makeText(thisActivity(), getString(R.string.error_downloading_doc), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(thisActivity(), getString(R.string.document_error), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    /**
     * Inside the anonymous ResponseListener, this refers to the listener, so the callbacks use
     * this helper to reach the activity for toasts and the snackbar.
     */
    private DocumentsSuggestionsActivity thisActivity() {
        return DocumentsSuggestionsActivity.this;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // The preference is stored and LandingScreen opens with the add-from-phone extra.
            // Unlike Done, this activity is not finished, so it stays in the back stack.
            case R.id.bottom_add_document:
                VaultPreferences.getInstance(getApplicationContext()).putBoolean("document_suggestions_shown", true);
                Intent intent = new Intent(this, LandingScreen.class);
                intent.putExtra(VaultConstants.IntentExtra.EXTRA_ADD_DOCUMENTS_FROM_PHONE.getKey(), true);
                startActivity(intent);
                break;

            case R.id.donebutton:
                VaultPreferences.getInstance(getApplicationContext()).putBoolean("document_suggestions_shown", true);
                startActivity(new Intent(this, LandingScreen.class));
                finish();
                break;

            case R.id.more_image_recommended:
                // hasUserDetails is true only once the repository holds a date of birth. Until
                // then the "more" icon shows the account-link hint instead of opening cloud
                // selection.
                if (!suggestionsViewModel.hasUserDetails()) {
                    Toast.makeText(this, getString(R.string.digilocker_account_link_text), Toast.LENGTH_SHORT).show();
                } else {
                    Intent i = new Intent(this, SelectDocumentsFromCloudActivity.class);
                    i.putExtra(VaultConstants.IntentExtra.EXTRA_IS_FROM_DOCSUGGESTION.getKey(), true);
                    i.putExtra(VaultConstants.IntentExtra.EXTRA_NEED_TO_SHOW_BACK.getKey(), true);
                    startActivity(i);
                }
                break;
        }
    }

    @Override
    public void onConfirm() {
        // Called when the link-failure dialog is confirmed. The preference was already stored in
        // onAadhaarLinkStatus, so this screen will be skipped next time.
        startActivity(new Intent(this, LandingScreen.class));
        finish();
    }

    /**
     * Left empty, so choosing an option in the dialog has no effect here.
     */
    @Override
    public void onOptionSelected() {

    }
}
