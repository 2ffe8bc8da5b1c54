/*
 * A screen that moves the documents currently selected in the shared DocumentCache into an
 * existing category or into a new one. The categories are shown as a three-column grid, and a new
 * category is made through a name dialog. On create it reads a from-view flag and the previous
 * category name from the intent, then builds the list through the view model. CategoryAdapter
 * calls back onCategoryClicked or showCreateCategoryDialog. Both paths end in
 * moveSelectedDocuments, which moves and deselects each cached document and then either returns
 * the chosen category to the caller or opens ViewCategoryActivity for it.
 */
package com.coloros.oppodocvault.views.movetoscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.cache.DocumentCache;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.utils.DialogHelper;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.landingscreen.DocumentSection;
import com.coloros.oppodocvault.views.movetoscreen.adapter.CategoryAdapter;
import com.coloros.oppodocvault.views.movetoscreen.viewmodel.MoveToCategoryViewModel;
import com.coloros.oppodocvault.views.viewcategory.ViewCategoryActivity;
import com.coui.appcompat.edittext.COUIEditText;
import com.coui.appcompat.toolbar.COUIToolbar;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class MoveToCategoryActivity extends BaseVaultActivity {

    MoveToCategoryViewModel viewModel;
    ArrayList<DocumentSection> categories;
    /**
     * The shared cache whose documents map holds the current selection; this activity empties it
     * after a move, and on back when fromView is set.
     */
    DocumentCache selectionManager;
    String prevCategoryName;
    boolean fromView;
    private static final String TAG = MoveToCategoryActivity.class.getSimpleName();
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_to_category_layout);
        limitFontScale(getResources().getConfiguration());
        CommonUtils.setTransparentBars(this, false);

        selectionManager = DocumentCache.getInstance();

        viewModel = ViewModelProviders.of(this).get(MoveToCategoryViewModel.class);
        // initRepository must run before buildCategoryList and the other view model calls.
        viewModel.initRepository(this);

        // If reading the extras throws, fromView stays false and prevCategoryName stays null.
        try {
            fromView = getIntent().getBooleanExtra(VaultConstants.IntentExtra.EXTRA_FROM_VIEW.getKey(), false);
            prevCategoryName = getIntent().getStringExtra(VaultConstants.IntentExtra.EXTRA_PREV_CATEGORY_NAME.getKey());
        } catch (Exception e) { }
        // Built before setupRecyclerView, which hands this same list to the adapter.
        categories = viewModel.buildCategoryList();

        // Must follow the extras read, because the toolbar title depends on prevCategoryName.
        setupToolbar();

        setupRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.move_to_category_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cancel) {
            // Cancel goes through onBackPressed so the same selection clearing applies.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (fromView) {
            // Only when opened from the view screen, each cached document is deselected and the
            // map emptied so the caller does not keep the selection.
            for (DocumentEntity e : selectionManager.documents.values()) {
                e.setSelected(false);
            }
            selectionManager.documents.clear();
        }
        super.onBackPressed();
    }

    private void setupRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.move_to_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        CategoryAdapter adapter = new CategoryAdapter(this, categories);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called by the adapter for any tile after the create tile.
     */
    public void onCategoryClicked(DocumentSection category) {

        moveSelectedDocuments(category.getName());

    }

    // Proposes the first "<category> N" name that is not in use yet.
    private String generateCategoryName() {

        // If text_category reads "Category" and "Category 1" and "Category 2" already have a type
        // above 0, the loop stops at 3 and returns "Category 3"; each step queries the repository.
        String namePrefix = getApplicationContext().getString(R.string.text_category) + " ";
        int index = 1;
        while (DocumentRepository.getInstance(getApplicationContext()).getCategoryType(namePrefix + index) > 0) {
            index++;
        }
        return namePrefix + index;
    }

    private void moveSelectedDocuments(String category) {
        // The map is cleared only after the loop, because the loop iterates over its values.
        for (DocumentEntity e : selectionManager.documents.values()) {
            viewModel.moveDocument(e, category);
            e.setSelected(false);
        }
        selectionManager.documents.clear();

        finishWithCategory(category);
    }

    /**
     * Three outcomes: opened from view, or previous category "All", returns RESULT_OK with the
     * category. Otherwise the previous category may be removed and ViewCategoryActivity is opened
     * for the new one.
     */
    private void finishWithCategory(String category) {
        if (fromView) {
            Intent intent = new Intent();
            intent.putExtra(VaultConstants.IntentExtra.RESULT_KEY_CATEGORY.getKey(), category);
            setResult(RESULT_OK, intent);
            onBackPressed();
        } else {
            // Calling equals on the literal keeps a null prevCategoryName from throwing.
            if ("All".equals(prevCategoryName)) {
                Intent intent = new Intent();
                intent.putExtra(VaultConstants.IntentExtra.RESULT_KEY_CATEGORY.getKey(), category);
                setResult(RESULT_OK, intent);
                onBackPressed();
            } else {

                boolean shouldDelete = false;
                try {
                    // Removal of the previous category happens only when the caller asked for it
                    // through this extra; a failed read leaves it false.
                    shouldDelete = getIntent().getBooleanExtra(VaultConstants.IntentExtra.EXTRA_SHOULD_DELETE.getKey(),
                            false);
                } catch (Exception e) { }
                if (shouldDelete) {
                    viewModel.removeCategory(prevCategoryName);
                }

                Intent intent = new Intent(this, ViewCategoryActivity.class);
                intent.putExtra(VaultConstants.IntentExtra.EXTRA_KEY_CATEGORY.getKey(), category);
                // finish comes before startActivity, so this screen does not stay under the
                // category view.
                finish();
                startActivity(intent);
            }
        }
    }

    public void showCreateCategoryDialog() {
        (new DialogHelper(this)).showInputDialog(R.string.category_name, R.string.create,
                generateCategoryName(), createCategoryCallback);
    }

    private DialogHelper.TextInputListener createCategoryCallback = new DialogHelper.TextInputListener() {
        @Override
        public void onPositiveButtonClicked(COUIEditText et, AlertDialog dialog) {
            // Trimming makes a name of spaces count as empty.
            String category = et.getText().toString().trim();
            // Rejects names that already exist, are empty or are not valid custom category names.
            if (DocumentRepository.getInstance(getApplicationContext()).getCategoryType(category) != 0
                    || category.length() == 0 || !CommonUtils.isCustomFilter(category)
                    || !CommonUtils.isCustomTitle(MoveToCategoryActivity.this,category)) {
                // The dialog is shown again so the name can be corrected. Any earlier toast is
                // cancelled so messages do not queue. An empty name gets the invalid-name message,
                // and every other rejection gets the already-exists message with the text
                // selected.
                dialog.show();
                if (category.isEmpty()) {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getApplicationContext(), R.string.invalid_filename, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(getApplicationContext(), R.string.name_already_exists, Toast.LENGTH_SHORT);
                    toast.show();

                    et.requestFocus();
                    et.selectAll();
                }
            } else {
                try {
                    // The category is created before the documents are moved into it.
                    viewModel.createCategory(category);

                    moveSelectedDocuments(category);

                    // LinkedHashSet keeps insertion order and drops duplicates, so with existing
                    // [Bills, Trips] and new "Pets" the saved order is [Pets, Bills, Trips], and
                    // Pets stays first even if getCategoryNames already lists it.
                    LinkedHashSet<String> categories = new LinkedHashSet<>();

                    categories.add(category);
                    categories.addAll(viewModel.getCategoryNames());

                    viewModel.saveCategoryNames(categories);

                    // moveSelectedDocuments may already have finished the activity, in which case
                    // the dialog is not cancelled here.
                    if (!isFinishing() && dialog != null)
                        dialog.cancel();
                } catch (Exception e) {}
            }
        }
    };

    private void setupToolbar() {

        COUIToolbar toolbar = findViewById(R.id.move_to_toolbar);
        // The title reads "move" when the documents come from a custom category, and "add to"
        // otherwise.
        toolbar.setTitle(CommonUtils.isCustomFilter(prevCategoryName) ? R.string.move : R.string.add_to_text);

        setSupportActionBar(toolbar);
    }
}
