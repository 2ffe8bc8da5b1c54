/*
 * Drives the landing screen's outer list: an optional header view followed by one row per
 * DocumentSection, each row holding its own three-column grid. Sections are sorted whenever they
 * are set. Each bind picks a layout by section name: an empty "Favorites" row shows only an add
 * button, "Recommended" fills its grid with a SuggestionAdapter over document names, and any other
 * section uses a DocumentAdapter. The more icons open ViewCategoryActivity or
 * SelectDocumentsFromCloudActivity, and the add button calls back into LandingScreen.
 * showSearchResults replaces everything with a single search-results section.
 */
package com.coloros.oppodocvault.views.landingscreen.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.utils.TextHelper;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.adddocument.SelectDocumentsFromCloudActivity;
import com.coloros.oppodocvault.views.landingscreen.CustomGridLayoutManager;
import com.coloros.oppodocvault.views.landingscreen.DocumentSection;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coloros.oppodocvault.views.viewcategory.ViewCategoryActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LandingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = LandingAdapter.class.getSimpleName();
    private List<DocumentSection> sections;
    private Context context;
    private View headerView;
    /**
     * In compact mode, titles and more icons are not set up for document sections, and their inner
     * grids show every document instead of six.
     */
    private boolean compact;

    public LandingAdapter(Context context, List<DocumentSection> sections, boolean compact, View headerView) {
        this.context = context;
        this.sections = sections;
        // Sorts the caller's list in place, so DocumentSection must have a natural ordering.
        Collections.sort(this.sections);
        this.compact = compact;
        this.headerView = headerView;
    }

    /**
     * With no header view, position 0 is the first section rather than a header.
     */
    public LandingAdapter(Context context, List<DocumentSection> sections, boolean compact) {
        this.context = context;
        this.sections = sections;
        Collections.sort(this.sections);
        this.compact = compact;
    }

    public void setSections(List<DocumentSection> sections) {
        this.sections = sections;
        // The new list is sorted in place before a full refresh.
        Collections.sort(this.sections);
        notifyDataSetChanged();
    }

    // -1 is the optional header, -2 a document section
    @Override
    public int getItemViewType(int position) {
        if (headerView != null) {
            if (position == 0) {
                return -1;
            }
        }
        return -2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            // Wraps the single headerView instance; this works because the header type only occurs
            // at position 0.
            return new HeaderViewHolder(headerView);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.landing_main_layout, parent, false);
        return new SectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int pos) {
        // Maps an adapter position to a section index. With a header, position 3 reads
        // sections.get(2); without one it reads sections.get(3).
        int position = headerView != null ? pos - 1 : pos;
        if (getItemViewType(pos) == -2) {
            SectionViewHolder holder = (SectionViewHolder) viewHolder;
            DocumentSection section = sections.get(position);
            // Holders are recycled across sections, so every path below sets the add button and
            // grid visibility explicitly.
            if (section.getName().equals("Favorites")) {
                //Check if favourites has items
                List<DocumentEntity> documents = section.getDocuments();
                // A null or empty favourites list returns early, so no inner adapter is attached
                // for this row.
                if (documents == null || documents.size() == 0) {
                    holder.title.setVisibility(View.VISIBLE);
                    holder.moreIcon.setVisibility(View.GONE);
                    holder.title.setText(TextHelper.getLocalizedTabName(context,section.getName()));
                    holder.addFavouriteButton.setVisibility(View.VISIBLE);
                    holder.addFavouriteButton.setOnClickListener(view -> onAddFavouriteClick(view));
                    holder.grid.setVisibility(View.GONE);
                    return;
                } else {
                    //Favourites has items
                    holder.addFavouriteButton.setVisibility(View.GONE);
                    holder.grid.setVisibility(View.VISIBLE);
                }
            } else {
                //Other sections are displayed normally
                holder.addFavouriteButton.setVisibility(View.GONE);
                holder.grid.setVisibility(View.VISIBLE);
            }
            if (section.getName().equals("Recommended")) {
                //Documents suggestions
                List<String> documentNames = section.getDocumentNames();
                // For example, 9 suggested names give a title ending in " (9)", although the
                // SuggestionAdapter shows at most 6 of them.
                holder.title.setText(TextHelper.getLocalizedTabName(context,
                        "Recommended") + " (" + documentNames.size() + ")");
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.moreIcon.setOnClickListener(view -> onRecommendedClick(view));
                SuggestionAdapter suggestionAdapter = new SuggestionAdapter(documentNames,
                        context);
                holder.grid.setAdapter(suggestionAdapter);
            } else {
                //Documents
                List<DocumentEntity> documents = section.getDocuments();
                // In compact mode the title is left as it was and the more icon is hidden.
                if (!compact) {
                    holder.title.setVisibility(View.VISIBLE);
                    // Favorites show a count out of 8, so 3 documents give " (3/8)"; other
                    // sections show the plain count.
                    if (section.getName().equals("Favorites"))
                        holder.title.setText(TextHelper.getLocalizedTabName(context,section.getName()) + " (" + documents.size() + "/8)");
                    else
                        holder.title.setText(TextHelper.getLocalizedTabName(context,section.getName()) + " (" + documents.size() + ")");
                    holder.moreIcon.setVisibility(View.VISIBLE);
                    holder.moreIcon.setOnClickListener(view -> onSectionClick(section, view));
                } else {
                    holder.moreIcon.setVisibility(View.GONE);
                }
                // compact is passed as showAll, so compact rows list every document while full
                // rows stop at six.
                DocumentAdapter documentAdapter = new DocumentAdapter(documents, context,
                        section.getName(), compact);
                holder.grid.setAdapter(documentAdapter);
            }
        }
    }

    /**
     * Assumes the adapter's context is a LandingScreen; any other context fails the cast.
     */
    private void onAddFavouriteClick(View view) {
        ((LandingScreen) context).showAddFavourites();
    }

    private void onRecommendedClick(View view) {
        Intent intent;
        // A saved non-empty PIN leads to the cloud selection screen, but only when
        // checkNetworkAvailable returns true; otherwise the method returns without starting
        // anything.
        String pin = DocumentRepository.getInstance(context).getPin();
        if (pin != null && !pin.contentEquals("")) {
            if (NetworkHelper.checkNetworkAvailable(context, true)) {
                intent = new Intent(context, SelectDocumentsFromCloudActivity.class);
            } else
                return;
        } else {
            // With no PIN, the Recommended category opens in ViewCategoryActivity instead.
            intent = new Intent(context, ViewCategoryActivity.class);
            intent.putExtra(VaultConstants.IntentExtra.EXTRA_KEY_CATEGORY.getKey(), "Recommended");
        }
        context.startActivity(intent);
    }

    /**
     * The section's name becomes the category extra that ViewCategoryActivity receives.
     */
    private void onSectionClick(DocumentSection section, View view) {
        Intent intent = new Intent(context, ViewCategoryActivity.class);
        intent.putExtra(VaultConstants.IntentExtra.EXTRA_KEY_CATEGORY.getKey(), section.getName());
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // One extra item for the header when it is present.
        return headerView == null ? sections.size() : sections.size() + 1;
    }

    public void showSearchResults(List<DocumentEntity> searchResults) {
        // The list is replaced with one section, which needs no sorting; a header, if set, still
        // takes position 0.
        sections = new ArrayList<>();
        DocumentSection section = new DocumentSection("Search Results", searchResults);
        sections.add(section);
        notifyDataSetChanged();
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView moreIcon;
        COUIRecyclerView grid;
        RelativeLayout addFavouriteButton;

        SectionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title_text_view);
            moreIcon = itemView.findViewById(R.id.more_icon);
            grid = itemView.findViewById(R.id.my_grid);
            addFavouriteButton = itemView.findViewById(R.id.add_to_favourite_image);
            // Every section grid has three columns, with scrolling turned off through
            // setScrollEnabled(false).
            CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(context, 3);
            layoutManager.setScrollEnabled(false);
            grid.setLayoutManager(layoutManager);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps the caller's headerView as it is; onBindViewHolder binds nothing to it.
         */
        HeaderViewHolder(View view) {
            super(view);
        }
    }
}
