package com.coloros.oppodocvault.views.viewcategory;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.cache.DocumentCache;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.utils.DialogHelper;
import com.coloros.oppodocvault.utils.SnackBarUtils;
import com.coloros.oppodocvault.utils.TextHelper;
import com.coloros.oppodocvault.views.landingscreen.LandingListeners;
import com.coloros.oppodocvault.views.movetoscreen.MoveToCategoryActivity;
import com.coloros.oppodocvault.views.viewcategory.adapter.DocumentAdapter;
import com.coloros.oppodocvault.views.viewcategory.viewmodel.ViewCategoryViewModel;
import com.coloros.oppodocvault.views.viewdocument.FetchIntentFactory;
import com.coloros.oppodocvault.views.viewdocument.ViewDocument;
import com.coui.appcompat.toolbar.COUIToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_DOCUMENT_NAME;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_DOC_LIST;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_IS_PICK;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_KEY_CATEGORY;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_POSITION;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_PREV_CATEGORY_NAME;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.EXTRA_SHOULD_DELETE;
import static com.coloros.oppodocvault.utils.VaultConstants.IntentExtra.RESULT_KEY_CATEGORY;

/**
 * Grid of the documents in one category: a built-in section ("All", "Favorites", "Ready to
 * Download", "Recommended") or a custom category. A long press starts selecting documents to
 * download, move or delete; the selection is kept in DocumentCache. Opened with EXTRA_IS_PICK, the
 * screen starts selecting and returns RESULT_OK with the picked documents left in DocumentCache.
 */
public class ViewCategoryActivity extends BaseVaultActivity
        implements LandingListeners.OnDocumentClickListener {

    private static final String TAG = ViewCategoryActivity.class.getSimpleName();
    // 1: the selection is moved to another category, 2: documents are picked to add to this one
    private static final int REQ_CODE_MOVE = 1;
    private static final int REQ_CODE_PICK = 2;

    private ViewCategoryViewModel viewModel;
    private DocumentAdapter adapter;
    private DocumentCache selectionHolder;
    private DialogHelper dialogHelper;
    private String category;
    private boolean isPick;
    private boolean selectionMode;
    private List<DocumentEntity> documents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limitFontScale(getResources().getConfiguration());
        CommonUtils.setTransparentBars(this, false);
        setContentView(R.layout.activity_view_category);
        dialogHelper = new DialogHelper(this);

        selectionHolder = DocumentCache.getInstance();
        // A selection left over from another screen is dropped.
        selectionHolder.clearSelection();

        try {
            category = getIntent().getStringExtra(EXTRA_KEY_CATEGORY.getKey());
            isPick = getIntent().getBooleanExtra(EXTRA_IS_PICK.getKey(), false);
        } catch (Exception e) {
        }
        selectionMode = isPick;

        viewModel = ViewModelProviders.of(this).get(ViewCategoryViewModel.class);
        viewModel.initialize(this);
        viewModel.processIntent(getIntent());

        setupToolbar();
        setupRecycler();
        getCategoryDocuments().observe(this, this::onDocumentsChanged);
    }

    private LiveData<List<DocumentEntity>> getCategoryDocuments() {
        switch (category) {
            case "All":
                return viewModel.getAllDocuments();
            case "Favorites":
                return viewModel.getFavouriteDocuments();
            case "Ready to Download":
                return viewModel.getReadyToDownloadDocuments();
            case "Recommended":
                return viewModel.getRecommendedDocuments();
            default:
                return viewModel.getCategoryDocuments(category);
        }
    }

    private void onDocumentsChanged(List<DocumentEntity> documents) {
        this.documents = documents;
        adapter.updateDocuments(documents, selectionMode);
    }

    private void setupToolbar() {
        COUIToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        updateTitle();
    }

    private void setupRecycler() {
        RecyclerView recyclerView = findViewById(R.id.view_category_recycler_view);
        // Three documents per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new DocumentAdapter(this, documents, this, selectionMode, category);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The category name outside selection; while selecting, the prompt or the selected count. Set
     * through the action bar, so the window title does not replace it.
     */
    private void updateTitle() {
        if (!selectionMode) {
            getSupportActionBar().setTitle(TextHelper.getLocalizedTabName(this, category));
        } else if (selectionHolder.documents.isEmpty()) {
            getSupportActionBar().setTitle(getResources().getString(R.string.select_items));
        } else {
            getSupportActionBar().setTitle(String.format(getResources().getString(R.string.num_selected_text),
                    selectionHolder.documents.size()));
        }
    }

    /**
     * While selecting, a click toggles the document. Otherwise a ready-to-download document is
     * downloaded, a recommended one opens its fetch form and any other opens in the viewer, paged
     * over this category.
     */
    @Override
    public void onDocumentClick(DocumentEntity document, int position, List<DocumentEntity> documents) {
        if (selectionMode) {
            toggleSelection(document);
        } else if (category.equals("Ready to Download")) {
            downloadDocument(document);
        } else if (category.equals("Recommended")) {
            startActivity(FetchIntentFactory.createFetchIntent(document.getDocumentName(), this));
        } else {
            Intent intent = new Intent(this, ViewDocument.class);
            intent.putExtra(EXTRA_DOCUMENT_NAME.getKey(), document.getDocumentName());
            intent.putExtra(EXTRA_POSITION.getKey(), position);
            intent.putParcelableArrayListExtra(EXTRA_DOC_LIST.getKey(), new ArrayList<>(documents));
            startActivity(intent);
        }
    }

    /**
     * Called by the adapter outside selection mode; starts selecting with this document.
     */
    public void onDocumentLongClick(DocumentEntity document, int position) {
        selectionMode = true;
        toggleSelection(document);
        adapter.updateDocuments(documents, true);
    }

    private void toggleSelection(DocumentEntity document) {
        // The map follows the state before the toggle, keyed by document id.
        if (document.isSelected()) {
            selectionHolder.documents.remove(document.getId());
        } else {
            selectionHolder.documents.put(document.getId(), document);
        }
        document.setSelected(!document.isSelected());
        updateTitle();
        invalidateOptionsMenu();
    }

    private void exitSelectionMode() {
        selectionHolder.clearSelection();
        selectionMode = false;
        adapter.updateDocuments(documents, false);
        updateTitle();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_view_category, menu);
        return true;
    }

    /**
     * Custom categories offer adding documents. While selecting, documents ready to download can
     * be downloaded and the others moved or deleted; a picker offers done. Each acts on a
     * non-empty selection only.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean readyToDownload = category.equals("Ready to Download");
        boolean selecting = selectionMode && !isPick;
        boolean hasSelection = !selectionHolder.documents.isEmpty();
        menu.findItem(R.id.action_add).setVisible(!selectionMode && CommonUtils.isCustomFilter(category));
        menu.findItem(R.id.action_download).setVisible(selecting && readyToDownload).setEnabled(hasSelection);
        menu.findItem(R.id.action_move).setVisible(selecting && !readyToDownload).setEnabled(hasSelection);
        menu.findItem(R.id.action_delete).setVisible(selecting && !readyToDownload).setEnabled(hasSelection);
        menu.findItem(R.id.action_done).setVisible(isPick).setEnabled(hasSelection);
        menu.findItem(R.id.action_cancel).setVisible(selectionMode);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                pickDocuments();
                break;
            case R.id.action_download:
                downloadSelectedDocuments();
                break;
            case R.id.action_move:
                moveSelectedDocuments();
                break;
            case R.id.action_delete:
                confirmDelete();
                break;
            case R.id.action_done:
                // The picked documents stay in DocumentCache for the caller.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.action_cancel:
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first ends a selection; a picker closes and drops its picks.
        if (selectionMode && !isPick) {
            exitSelectionMode();
            return;
        }
        selectionHolder.clearSelection();
        super.onBackPressed();
        overridePendingTransition(0, R.anim.coui_close_slide_exit);
    }

    private void pickDocuments() {
        Intent intent = new Intent(this, ViewCategoryActivity.class);
        intent.putExtra(EXTRA_KEY_CATEGORY.getKey(), "All");
        intent.putExtra(EXTRA_IS_PICK.getKey(), true);
        startActivityForResult(intent, REQ_CODE_PICK);
    }

    /**
     * A document whose download is already running is left alone, and nothing starts without a
     * network.
     */
    private void downloadDocument(DocumentEntity document) {
        if (viewModel.isDownloading(document.getDocumentUri())
                || !NetworkHelper.checkNetworkAvailable(this, true)) {
            return;
        }
        viewModel.downloadDocument(document, downloadListener);
    }

    private void downloadSelectedDocuments() {
        if (!NetworkHelper.checkNetworkAvailable(this, true)) {
            return;
        }
        viewModel.downloadAll(new HashMap<>(selectionHolder.documents), downloadListener);
        exitSelectionMode();
    }

    private ResponseListener downloadListener = new ResponseListener() {
        @Override
        public void onSuccess(String message) {
            new SnackBarUtils(ViewCategoryActivity.this).showDownloadSuccess();
        }

        @Override
        public void onError(String error) {
            // The document_error text is shown as is; any other error gets the generic text.
            if (!error.contentEquals(getString(R.string.document_error))) {
                Toast.makeText(ViewCategoryActivity.this, getString(R.string.error_downloading_doc), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ViewCategoryActivity.this, getString(R.string.document_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The move screen takes the selection from DocumentCache. Moving every document out of a
     * custom category lets it delete the category.
     */
    private void moveSelectedDocuments() {
        Intent intent = new Intent(this, MoveToCategoryActivity.class);
        intent.putExtra(EXTRA_PREV_CATEGORY_NAME.getKey(), category);
        intent.putExtra(EXTRA_SHOULD_DELETE.getKey(), selectionHolder.documents.size() == documents.size());
        startActivityForResult(intent, REQ_CODE_MOVE);
    }

    /**
     * As in the viewer, the message is shown when a cloud document is among those deleted.
     */
    private void confirmDelete() {
        boolean hasCloudDocument = false;
        for (DocumentEntity document : selectionHolder.documents.values()) {
            if (!document.isLocal()) {
                hasCloudDocument = true;
            }
        }
        dialogHelper.showOptionsDialog(hasCloudDocument, getString(R.string.document_delete_msg),
                deleteCallback, R.string.action_delete, false);
    }

    private DialogHelper.ConfirmListener deleteCallback = new DialogHelper.ConfirmListener() {
        @Override
        public void onConfirm() {
        }

        @Override
        public void onOptionSelected() {
            for (DocumentEntity document : selectionHolder.documents.values()) {
                viewModel.processDocument(document);
            }
            exitSelectionMode();
            removeCategoryIfEmpty();
        }
    };

    /**
     * A custom category left without documents is deleted, as the move screen drops empty
     * categories, and the screen closes.
     */
    private void removeCategoryIfEmpty() {
        if (CommonUtils.isCustomFilter(category) && viewModel.countCategoryDocuments(category) == 0) {
            viewModel.removeCategory(category);
            // A copy, since the view model hands out the repository's own set, which
            // saveCategoryNames clears before refilling.
            LinkedHashSet<String> categories = new LinkedHashSet<>(viewModel.getCategoryNames());
            categories.remove(category);
            viewModel.saveCategoryNames(categories);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_MOVE) {
            // Only a move out of "All" returns the chosen category; the snackbar action opens it
            // for viewing, as in the viewer.
            if (resultCode == RESULT_OK && data != null) {
                String target = data.getStringExtra(RESULT_KEY_CATEGORY.getKey());
                SnackBarUtils snackBar = new SnackBarUtils(this);
                snackBar.setActionListener(new SnackBarUtils.ActionListener() {
                    @Override
                    public void onActionClick() {
                        Intent intent = new Intent(ViewCategoryActivity.this, ViewCategoryActivity.class);
                        intent.putExtra(EXTRA_KEY_CATEGORY.getKey(), target);
                        intent.putExtra(EXTRA_IS_PICK.getKey(), false);
                        startActivity(intent);
                    }
                });
                snackBar.showSnackBar(String.format(getResources().getString(R.string.added_to_category), target),
                        getResources().getString(R.string.snackbar_view));
            }
            // A completed move has emptied the selection; a cancelled one keeps it.
            if (selectionHolder.documents.isEmpty()) {
                exitSelectionMode();
            }
            removeCategoryIfEmpty();
        } else if (requestCode == REQ_CODE_PICK && resultCode == RESULT_OK) {
            for (DocumentEntity document : selectionHolder.documents.values()) {
                viewModel.addDocumentToCategory(document, category);
            }
            selectionHolder.clearSelection();
        }
    }
}
