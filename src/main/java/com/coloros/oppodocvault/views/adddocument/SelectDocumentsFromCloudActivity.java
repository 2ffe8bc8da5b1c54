/*
 * Shows a list of recommended document kinds and, on request, a list of issuers with their
 * documents fetched from the cloud. Stored documents arrive through the view model's LiveData, and
 * each non-empty load subscribes to the folder list. Non-empty folder values build the adapter
 * until a fetch starts. When no recommendation is left, or the more-documents button is tapped,
 * every folder not yet in the view model's document map is fetched, with an expired token
 * refreshed first on the button path. Once all folders are in, the adapter shows issuers and the
 * search item appears; search text drives the adapter filter, and Back closes search before it
 * leaves the screen.
 */
package com.coloros.oppodocvault.views.adddocument;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.cache.DocumentRecord;
import com.coloros.oppodocvault.cache.SelectionItem;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.utils.DialogHelper;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.adddocument.adapters.CloudDocumentsAdapter;
import com.coloros.oppodocvault.views.adddocument.viewmodels.ExistingDocumentsViewModel;
import com.coloros.oppodocvault.views.landingscreen.LandingListeners;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coloros.oppodocvault.views.viewdocument.FetchIntentFactory;
import com.coui.appcompat.button.COUIButton;
import com.coui.appcompat.searchview.COUISearchViewAnimate;
import com.coui.appcompat.toolbar.COUIToolbar;

import java.util.List;

/**
 * Activity that fetches the documents from Cloud and displays it.
 */
public class SelectDocumentsFromCloudActivity extends BaseVaultActivity implements LandingListeners.OnSelectionListener,
        COUISearchViewAnimate.OnCancelButtonClickListener {
    private RecyclerView recyclerView;
    private CloudDocumentsAdapter adapter;
    /**
     * Set when the more-documents fetch starts and never cleared here; it stops later folder
     * updates from rebuilding the adapter that is showing issuers.
     */
    private boolean isFetching = false;
    private COUIButton moreDocumentsButton;
    private COUIToolbar toolbar;
    /**
     * Folder list given to the adapter; fetchAllDocuments and onDocumentsFetched read it, so
     * onRecommendedLoaded must have set it first.
     */
    private List<DocumentRecord> recommendedDocuments;
    private List<DocumentEntity> documentEntities;
    private ExistingDocumentsViewModel viewModel;
    private AlertDialog progressDialog;
    private RotateAnimation rotateAnimation;
    private ImageView loadingView;
    private LinearLayout progressLayout;
    /**
     * Both flags come from the launch intent; suggestions without a back option swap the toolbar
     * for aadhaarLayout and send Back to the landing screen.
     */
    private boolean fromDocSuggestion;
    private boolean needToShowBack;
    private ConstraintLayout aadhaarLayout;
    private DialogHelper dialogHelper;
    /**
     * 0 keeps the search menu item hidden; showDocumentsList sets it to 1 once the issuer list is
     * on screen.
     */
    private int searchEnabled = 0;
    private COUISearchViewAnimate searchView;
    /**
     * True while the search bar is open, so Back closes it instead of leaving.
     */
    private boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limitFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_select_documents_from_cloud);
        CommonUtils.setTransparentBars(this, false);
        dialogHelper = new DialogHelper(this);

        // A failing extra read leaves both flags false, which gives the plain toolbar layout.
        try {
            fromDocSuggestion = getIntent().getBooleanExtra(VaultConstants.IntentExtra.EXTRA_IS_FROM_DOCSUGGESTION.getKey(), false);
            needToShowBack = getIntent().getBooleanExtra(VaultConstants.IntentExtra.EXTRA_NEED_TO_SHOW_BACK.getKey(), false);
        } catch (Exception ignored) {
        }

        aadhaarLayout = findViewById(R.id.aadhardownloadlayout);

        // Runs after the extras are read and aadhaarLayout is found, since it uses both.
        setupToolbar();
        progressLayout = findViewById(R.id.find_more_progress);
        loadingView = findViewById(R.id.loadingView);
        // Spins the image in the progress row that is shown while the more-documents fetch runs.
        startLoadingAnimation();
        moreDocumentsButton = findViewById(R.id.moredocuments);
        moreDocumentsButton.setOnClickListener(this::onMoreDocumentsClicked);
        viewModel = ViewModelProviders.of(this).get(
                ExistingDocumentsViewModel.class);
        viewModel.initRepository(getApplicationContext());
        // Hidden until setupRecyclerView knows whether any recommendation is left.
        moreDocumentsButton.setVisibility(View.GONE);
        // Stays up until the recommended list is built or all documents are fetched; onPause also
        // dismisses it.
        progressDialog = dialogHelper.showProgressDialog(progressDialog);
        // Every later change to the stored documents passes through onDocumentsLoaded.
        viewModel.getDocuments().observe(this, this::onDocumentsLoaded);
        findViewById(R.id.cancelbutton).setOnClickListener(this::onCancelClicked);

    }

    /**
     * Needs network, otherwise nothing changes. While folders are fetched, the progress row takes
     * the button's place.
     */
    private void onMoreDocumentsClicked(View view) {
        if (NetworkHelper.checkNetworkAvailable(this, true)) {
            isFetching = true;
            moreDocumentsButton.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);

            // An expired token is refreshed first, and fetching starts only once the refresh
            // succeeds.
            if (NetworkHelper.isTokenExpired(this)) {
                NetworkHelper.refreshAccessToken(this, new ResponseListener() {
                    @Override
                    public void onSuccess(String message) {
                        LogUtils.log("SelectDocumentsFromCloudActivity", "Token Refreshed");
                        fetchAllDocuments();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        LogUtils.log("SelectDocumentsFromCloudActivity", "Error refreshing token");
                        // Nothing is fetched, so the button comes back for another try.
                        progressLayout.setVisibility(View.GONE);
                        moreDocumentsButton.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                fetchAllDocuments();
            }
        }
    }

    /**
     * Null or empty lists are ignored, and each accepted call adds another observer on the folder
     * list. Before the adapter exists, the list is only stored. Afterwards the recommendations are
     * rebuilt; if none are left because every suggested kind is already held, the screen moves
     * straight to fetching all documents.
     */
    private void onDocumentsLoaded(List<DocumentEntity> documentEntities) {
        if (documentEntities != null && documentEntities.size() > 0) {
            this.documentEntities = documentEntities;
            viewModel.getFolders().observe(this, this::onRecommendedLoaded);
            if (recyclerView != null && adapter != null) {
                adapter.updateDocuments(this.documentEntities);
                if (adapter.getRecommendedCount() > 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    toolbar.setTitle(getString(R.string.more_documents));
                    moreDocumentsButton.setVisibility(View.GONE);
                    progressDialog = dialogHelper.showProgressDialog(progressDialog);
                    fetchAllDocuments();
                }
            }
        }
    }


    /**
     * Ignored once fetching has begun, so a late folder update cannot replace the adapter while it
     * shows issuers.
     */
    private void onRecommendedLoaded(List<DocumentRecord> documentRecord) {
        if (!isFetching && documentRecord != null && !documentRecord.isEmpty()) {
            recommendedDocuments = documentRecord;
            setupRecyclerView(documentRecord);
        }
    }

    private void onCancelClicked(View view) {
        goToLandingScreen();
    }

    /**
     * Records in preferences that document suggestions were shown, then finishes this activity so
     * Back does not return here.
     */
    private void goToLandingScreen() {
        Intent intent = new Intent(this, LandingScreen.class);
        VaultPreferences.getInstance(getApplicationContext()).putBoolean("document_suggestions_shown", true);
        startActivity(intent);
        finish();
    }


    /**
     * Turns the loading image a full circle about its own centre every 1500 ms, forever, at the
     * constant speed the linear interpolator gives.
     */
    private void startLoadingAnimation() {
        rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        LinearInterpolator lin = new LinearInterpolator();

        rotateAnimation.setInterpolator(lin);

        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setStartOffset(10);
        loadingView.setAnimation(rotateAnimation);

        loadingView.startAnimation(rotateAnimation);
    }

    /**
     * For suggestion launches without a back option, aadhaarLayout stands in for the hidden
     * toolbar. The title is still set so it shows once the toolbar returns, and the up arrow
     * reaches onBackPressed through onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        if (fromDocSuggestion && !needToShowBack) {
            toolbar.setVisibility(View.GONE);
            aadhaarLayout.setVisibility(View.VISIBLE);
        }
        getSupportActionBar().setTitle(R.string.recommended_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Starts one fetch for each folder whose title is not yet a key in the view model's document
     * map, and each fetch reports to onDocumentsFetched. When every title is already there no
     * callback will come, so the list is shown here at once. Example: folders A, B and C with A
     * cached start two fetches and leave the progress row up.
     */
    private void fetchAllDocuments() {
        boolean alreadyFetched = true;
        for (DocumentRecord documentRecord : recommendedDocuments) {
            if (!viewModel.getDocumentMap().containsKey(documentRecord.getTitle())) {
                alreadyFetched = false;
                viewModel.fetchDocuments(documentRecord.getTitle(), this::onDocumentsFetched);
            }
        }

        if (alreadyFetched) {
            progressLayout.setVisibility(View.GONE);
            moreDocumentsButton.setVisibility(View.GONE);
            showDocumentsList();
        }
    }

    /**
     * Shows the list only once the map holds as many entries as there are folders; with three
     * folders the first two callbacks do nothing and the third reveals the issuers.
     */
    private void onDocumentsFetched(String orgId, List<DocumentEntity> documentEntities) {
        if (viewModel.getDocumentMap().size() == recommendedDocuments.size()) {
            progressLayout.setVisibility(View.GONE);
            showDocumentsList();
        }
    }

    /**
     * Needs the adapter to be built. Invalidating the menu reruns onCreateOptionsMenu, now with
     * search enabled.
     */
    private void showDocumentsList() {
        dialogHelper.dismissProgressDialog(progressDialog);
        adapter.setIssuersVisible(true);
        adapter.notifyDataSetChanged();
        toolbar.setTitle(getString(R.string.more_documents));
        if (fromDocSuggestion) {
            aadhaarLayout.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        }
        searchEnabled = 1;
        invalidateOptionsMenu();
    }

    /**
     * Builds the adapter from the folders and the stored documents. If recommendations are left,
     * the more-documents button appears and the screen waits for the user. With none, it switches
     * to the all-documents view and fetches at once. The subtitle counts the rows shown at this
     * moment, including issuers if fetchAllDocuments already showed them.
     */
    private void setupRecyclerView(List<DocumentRecord> recommendedFolders) {
        recyclerView = findViewById(R.id.list_of_recommended_documents_from_cloud);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CloudDocumentsAdapter(this, recommendedFolders, documentEntities, this);
        recyclerView.setAdapter(adapter);
        if (adapter.getRecommendedCount() > 0) {
            dialogHelper.dismissProgressDialog(progressDialog);
            moreDocumentsButton.setVisibility(View.VISIBLE);
        } else {
            toolbar.setTitle(getString(R.string.more_documents));
            moreDocumentsButton.setVisibility(View.GONE);
            if (fromDocSuggestion) {
                aadhaarLayout.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }
            fetchAllDocuments();
        }
        toolbar.setSubtitle(adapter.getItemCount() + " " + getResources().getString(R.string.add_from_documents));
    }

    @Override
    protected void onPause() {
        super.onPause();
        dialogHelper.dismissProgressDialog(progressDialog);
    }

    /**
     * Opens the fetch screen for the chosen recommendation by name; it needs network and does
     * nothing while the token is expired.
     */
    @Override
    public void onItemSelected(SelectionItem item) {
        String name = item.getName();

        if (NetworkHelper.checkNetworkAvailable(this, true)) {
            if (NetworkHelper.isTokenExpired(this)) {
                return;
            }

            startActivity(FetchIntentFactory.createFetchIntent(name, this));
        }
    }

    /**
     * An open search is closed first; otherwise suggestion launches without a back option go to
     * the landing screen, and the rest take the default Back.
     */
    @Override
    public void onBackPressed() {
        if (searching) {
            hideSearch();
        } else {
            if (fromDocSuggestion && !needToShowBack) {
                goToLandingScreen();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Runs again after each invalidateOptionsMenu. While searchEnabled is 0 the item stays hidden
     * and searchView stays unset, so showSearch is reachable only after it becomes 1. Each text
     * change goes to the adapter filter, and returning false keeps the default handling.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more_search, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);

        if (searchEnabled == 0) {
            menuItem.setVisible(false);
        } else {
            menuItem.setVisible(true);

            View v = menuItem.getActionView();
            if (v instanceof COUISearchViewAnimate) {
                searchView = (COUISearchViewAnimate) v;
                searchView.setQueryHint(getString(R.string.search));

                searchView.setAtBehindToolBar(toolbar, Gravity.TOP, menuItem);
                searchView.addOnCancelButtonClickListener(this);
                searchView.getSearchView().setImeOptions(EditorInfo.IME_ACTION_DONE);

                searchView.getSearchView().setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        if (adapter != null) {
                            adapter.getFilter().filter(newText);
                        }
                        return false;
                    }
                });
            }
        }

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Consumes every item; the up arrow goes through onBackPressed so it follows the same search
     * and landing rules.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            showSearch();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void showSearch() {
        searchView.showInToolBar();
        searching = true;
    }

    /**
     * Clears the query without submitting it and resets searching, so the next Back leaves the
     * screen.
     */
    private void hideSearch() {
        searchView.hideInToolBar();
        searchView.getSearchView().setQuery("", false);
        searchView.getSearchView().setQuery("", false);
        searching = false;
    }


    /**
     * Returning true marks the cancel tap as handled.
     */
    @Override
    public boolean onClickCancel() {
        hideSearch();
        return true;
    }

}
