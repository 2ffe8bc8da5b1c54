/*
 * Shows every stored document in a three-column grid so the user can select several and mark them
 * as favourites. Selections are kept in the shared DocumentCache map, keyed by entity id.
 * FavouritesAdapter reads that map to enforce its limit, and this activity updates it in
 * onDocumentClick, which also sets the toolbar title and the enabled state of the favourite
 * button. Pressing the favourite navigation item passes the selected ids to the view model and
 * closes the screen. Every exit path clears the shared selection.
 */
package com.coloros.oppodocvault.views.addtofavourites;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.cache.DocumentCache;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.utils.CommonUtils;
import com.coloros.oppodocvault.views.landingscreen.LandingListeners;
import com.coui.appcompat.bottomnavigation.COUINavigationView;
import com.coui.appcompat.toolbar.COUIToolbar;

import java.util.ArrayList;
import java.util.List;

public class AddToFavouritesActivity extends BaseVaultActivity implements LandingListeners.OnDocumentClickListener {

    private static final String TAG = AddToFavouritesActivity.class.getSimpleName();
    private AddToFavouritesViewModel viewModel;
    private FavouritesAdapter adapter;
    private DocumentCache selectionHolder;
    private COUIToolbar toolbar;
    private COUINavigationView navigationView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limitFontScale(getResources().getConfiguration());
        CommonUtils.setTransparentBars(this, false);
        setContentView(R.layout.activity_add_to_favourites);

        // The cache is a process-wide singleton, so selections left by another screen are cleared
        // first. Otherwise they would count toward the adapter's limit.
        selectionHolder = DocumentCache.getInstance();

        if(selectionHolder != null) {

            selectionHolder.clearSelection();
        }

        viewModel = ViewModelProviders.of(this).get(AddToFavouritesViewModel.class);
        viewModel.initRepository(this);
        // The observer is registered before setupRecycler creates the adapter. LiveData delivers
        // values only once the activity is at least started, which is after onCreate has finished,
        // so the adapter exists by the time updateAdapter runs.
        viewModel.getDocuments().observe(this, (List<DocumentEntity> entities) -> {

            updateAdapter(entities);
        });

        setupToolbar();
        setupRecycler();

        navigationView = findViewById(R.id.navigation_tool);
        setupNavigationTint();
        navigationView.setVisibility(View.VISIBLE);
        // The item is only made visible here. It is enabled or disabled later in onDocumentClick,
        // depending on whether anything is selected.
        navigationView.getMenu().findItem(R.id.navigation_favorite).setVisible(true);
        navigationView.setOnNavigationItemSelectedListener(new COUINavigationView.c() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem item) {

                // Returning false for other items tells the navigation view not to treat them as
                // selected.
                if (item.getItemId() != R.id.navigation_favorite) {

                    return false;
                }

                addToFavourites();
                return true;
            }
        });
    }

    private void updateAdapter(final List<DocumentEntity> entities) {

        adapter.setDocuments(entities);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_add_to_favorites, menu);
        return super.onCreateOptionsMenu(menu);
    }

    private void addToFavourites() {

        viewModel.addFavourites(selectionHolder.documents);

        // The observers are removed before finishing, so repository updates from addFavourite do
        // not rebind the grid while the screen is closing.
        if(viewModel.getDocuments().hasObservers()) {

            viewModel.getDocuments().removeObservers(this);
        }

        selectionHolder.clearSelection();
        finish();
    }

    /**
     * The selection is cleared even though super finishes the activity, because the cache outlives
     * this screen. The override also swaps in the close slide animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        selectionHolder.clearSelection();
        overridePendingTransition(0, R.anim.coui_close_slide_exit);
    }

    private void setupRecycler() {

        final RecyclerView recyclerView = findViewById(R.id.add_to_favourites_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter starts with an empty list so getItemCount works before the first LiveData
        // emission replaces it.
        adapter = new FavouritesAdapter(this, new ArrayList<>(), this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Cancel goes through onBackPressed so that it gets the same selection clearing and exit
        // animation as the back key.
        if (item.getItemId() == R.id.action_cancel) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setIsTitleCenterStyle(true);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.select_items);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
    }

    /**
     * The map is updated using the entity's flag before it is flipped, so a selected entity is
     * removed and an unselected one is added. For example, selecting a second document makes the
     * map size 2. The title then shows num_selected_text formatted with 2, and the favourite item
     * becomes enabled. Removing every selection restores the select_items title and disables the
     * item.
     */
    @Override
    public void onDocumentClick(final DocumentEntity entity, final int position, final List<DocumentEntity> entities) {

        if(entity.isSelected()) {

            selectionHolder.documents.remove(entity.getId());
        } else {

            selectionHolder.documents.put(entity.getId(), entity);
        }
        entity.setSelected(!entity.isSelected());

        if (selectionHolder.documents.isEmpty()) {

            toolbar.setTitle(getResources().getString(R.string.select_items));
        } else {

            toolbar.setTitle(String.format(getResources().getString(R.string.num_selected_text), selectionHolder.documents.size()));
        }

        navigationView.getMenu().findItem(R.id.navigation_favorite).setEnabled(!selectionHolder.documents.isEmpty());
    }

    private void setupNavigationTint() {
        // Each state row is matched in order: the first row applies when enabled, and the second
        // applies otherwise, which covers the disabled case.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled},
                new int[] {-android.R.attr.state_enabled},
        };
        int[] topMenuColors = new int[] {
                Color.WHITE,
                getResources().getColor(R.color.white_15)
        };
        int[] iconMenuColors = new int[] {
                Color.BLACK,
                getResources().getColor(R.color.black_overlay)
        };
        ColorStateList topMenuTint = new ColorStateList(states, topMenuColors);
        ColorStateList iconMenuTint = new ColorStateList(states, iconMenuColors);
        MenuItem item = navigationView.getMenu().findItem(R.id.navigation_favorite);
        // The white-based tint is used when this check returns true. Otherwise the black-based
        // tint is used.
        if (com.coui.appcompat.c.a_2.a(this)) {
            item.setIconTintList(topMenuTint);
        } else {
            item.setIconTintList(iconMenuTint);
        }
    }

}
