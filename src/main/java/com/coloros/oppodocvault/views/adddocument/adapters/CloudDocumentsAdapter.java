/*
 * Adapter for one list with two row kinds: first the recommended document kinds the user does not
 * yet hold, then, once issuers are made visible, one expandable row per issuer listing its
 * documents from the repository cache. Recommendations are rebuilt from six fixed kinds each time
 * the stored documents change. At most one issuer is expanded, tracked by name so that recycled
 * holders show the right state. Document rows are inflated once per holder and reused. The filter
 * searches the full issuer copy, hides recommendations while a query is set, and needs the adapter
 * attached to a RecyclerView.
 */
package com.coloros.oppodocvault.views.adddocument.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.cache.DocumentRecord;
import com.coloros.oppodocvault.cache.SelectionItem;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.VaultConstants;
import com.coloros.oppodocvault.views.adddocument.FetchDocument;
import com.coloros.oppodocvault.views.adddocument.FetchDocumentModel;
import com.coloros.oppodocvault.views.adddocument.models.DocumentListResult;
import com.coloros.oppodocvault.views.landingscreen.LandingListeners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CloudDocumentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private Context context;
    /**
     * recommendedItems is what is displayed; allRecommendedItems is the unfiltered copy restored
     * when the query is cleared.
     */
    private List<SelectionItem> recommendedItems = new ArrayList<>();
    private List<SelectionItem> allRecommendedItems = new ArrayList<>();
    private boolean showIssuers = false;
    /**
     * Same list object the caller passed in; setIssuersVisible removes entries from it, so the
     * caller's list shrinks too.
     */
    private List<DocumentRecord> documentRecords;
    private List<DocumentListResult> issuerItems = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Holder of the expanded issuer, or null; expandedIssuerName is the lasting record and is
     * empty when no issuer is open.
     */
    private IssuerViewHolder expandedHolder;
    private LandingListeners.OnSelectionListener listener;
    private RecyclerView recyclerView;
    private List<DocumentListResult> allIssuerItems = new ArrayList<>();
    private String expandedIssuerName = "";
    /**
     * Largest document count among issuers; each issuer holder inflates this many document rows
     * when it is made.
     */
    private int maxDocumentCount = 0;

    /**
     * Builds recommendations right away, so documentEntities must not be null; the inflater is
     * used by issuer holders.
     */
    public CloudDocumentsAdapter(Context context, List<DocumentRecord> documentRecords, List<DocumentEntity> documentEntities, LandingListeners.OnSelectionListener listener) {
        this.context = context;
        this.documentRecords = documentRecords;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        buildRecommendations(documentEntities);
    }

    /**
     * gets the type of view.
     *
     * @param position Position of item in list
     */
    @Override
    public int getItemViewType(int position) {
        // With 4 recommendations, positions 0 to 3 are type 101 and position 4 is the first
        // issuer, at index 0.
        if (position < recommendedItems.size()) {
            return 101;
        }
        return 102;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 101) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recom_layout, parent, false);
            return new RecommendedViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_issuer_layout, parent, false);
            return new IssuerViewHolder(itemView);
        }
    }

    /**
     * Binds the values to holder.
     *
     * @param holder   View holder
     * @param position Position of item in the list
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 101) {

            RecommendedViewHolder recommendedViewHolder = (RecommendedViewHolder) holder;

            recommendedViewHolder.name.setText(recommendedItems.get(position).getName());
            recommendedViewHolder.description.setText(recommendedItems.get(position).getDescription());
            recommendedViewHolder.name.setTextColor(Color.BLACK);
            recommendedViewHolder.name.setEnabled(true);
            recommendedViewHolder.description.setEnabled(true);

            recommendedViewHolder.itemView.setOnClickListener(view -> {
                onRecommendedClick(position, view);
            });
        } else {
            // Issuer index is the position minus the number of recommended rows.
            int index = position - recommendedItems.size();
            DocumentListResult issuer = issuerItems.get(index);
            IssuerViewHolder issuerViewHolder = (IssuerViewHolder) holder;
            issuerViewHolder.issuerName.setText(issuer.getFolder().getPath());

            // Expanded state comes from the stored name rather than the holder, because a recycled
            // holder may have been expanded for another issuer.
            if (issuer.getFolder().getPath().equalsIgnoreCase(expandedIssuerName)) {
                issuerViewHolder.documentItems.setVisibility(View.VISIBLE);
                issuerViewHolder.dropdownImage.setImageResource(R.drawable.coui_app_expander_open_default);
            } else {
                issuerViewHolder.documentItems.setVisibility(View.GONE);
                issuerViewHolder.dropdownImage.setImageResource(R.drawable.coui_app_expander_close_default);
            }
            issuerViewHolder.itemView.setOnClickListener(view -> {
                toggleIssuer(holder, issuer, view);
            });

            // Rows were inflated with the holder; a holder made while maxDocumentCount was 0 has
            // none and shows no documents.
            int viewExistsCount = issuerViewHolder.documentItems.getChildCount();

            if (viewExistsCount > 0) {

                // Every row is made visible first, then rows past this issuer's count are hidden:
                // with 5 rows and 2 documents, rows 2 to 4 are hidden.
                for (int i = 0; i < viewExistsCount; i++) {
                    issuerViewHolder.documentItems.getChildAt(i).findViewById(R.id.docname_in_issuer).setVisibility(View.VISIBLE);
                    issuerViewHolder.documentItems.getChildAt(i).findViewById(R.id.arrow_image).setVisibility(View.VISIBLE);
                }

                if (issuer.getDocuments() != null) {
                    int count = issuer.getDocuments().size();
                    if (count < viewExistsCount) {
                        for (int i = count; i < viewExistsCount; i++) {
                            issuerViewHolder.documentItems.getChildAt(i).findViewById(R.id.docname_in_issuer).setVisibility(View.GONE);
                            issuerViewHolder.documentItems.getChildAt(i).findViewById(R.id.arrow_image).setVisibility(View.GONE);
                        }
                    }
                    for (int i = 0; i < count; i++) {
                        ConstraintLayout item1 = (ConstraintLayout) issuerViewHolder.documentItems.getChildAt(i);
                        TextView docItemName = item1.findViewById(R.id.docname_in_issuer);
                        String docName = issuer.getDocuments().get(i).getDocumentName();

                        // Turns the hex entities back into parentheses only when both are present;
                        // for example "Card &#x28;A&#x29;" becomes "Card (A)".
                        if (docName.contains("&#x28;") && docName.contains("&#x29;")) {
                            docItemName.setText(docName.replaceAll("&#x28;", "(").replaceAll("&#x29;", ")"));
                        } else {
                            docItemName.setText(docName);
                        }
                        // The clicked row's id, set to its index in the holder constructor,
                        // selects which document is fetched.
                        item1.setOnClickListener(view1 -> {
                            startFetchDocument(position, view1);
                        });
                    }
                }
            }
        }
    }

    private void onRecommendedClick(int position, View view) {
        listener.onItemSelected(recommendedItems.get(position));
    }

    /**
     * Collapses a visible issuer. Otherwise it expands it and collapses the previously expanded
     * holder, so at most one issuer stays open.
     */
    private void toggleIssuer(RecyclerView.ViewHolder holder, DocumentListResult issuer, View view) {
        IssuerViewHolder issuerViewHolder = (IssuerViewHolder) holder;

        if (issuerViewHolder.documentItems.getVisibility() == View.VISIBLE) {
            // Collapse the already expanded parent
            issuerViewHolder.documentItems.setVisibility(View.GONE);
            issuerViewHolder.dropdownImage.setImageResource(R.drawable.coui_app_expander_close_default);
            expandedHolder = null;
            expandedIssuerName = "";
        } else {
            issuerViewHolder.documentItems.setVisibility(View.VISIBLE);
            issuerViewHolder.dropdownImage.setImageResource(R.drawable.coui_app_expander_open_default);
            // The expanded holder may since have been recycled for this issuer.
            if (expandedHolder != null && expandedHolder != issuerViewHolder) {
                expandedHolder.documentItems.setVisibility(View.GONE);
                expandedHolder.dropdownImage.setImageResource(R.drawable.coui_app_expander_close_default);
            }
            expandedIssuerName = issuer.getFolder().getPath();
            expandedHolder = issuerViewHolder;
        }
    }

    /**
     * Needs network. The bound position gives the issuer and the row's id gives the document, so
     * the row with id 2 fetches the issuer's third document. Folder title, path, document type and
     * name travel to the fetch screen in one extra.
     */
    private void startFetchDocument(int position, View v) {
        if (NetworkHelper.checkNetworkAvailable(context, true)) {
            Intent intent = new Intent(context, FetchDocument.class);
            int index = position - recommendedItems.size();
            DocumentListResult issuer = issuerItems.get(index);
            intent.putExtra(VaultConstants.IntentExtra.EXTRA_SINGLE_ORG.getKey(),
                    new FetchDocumentModel(issuer.getFolder().getTitle(),
                            issuer.getFolder().getPath(),
                            issuer.getDocuments().get(v.getId()).getDocumentType(),
                            issuer.getDocuments().get(v.getId()).getDocumentName()));
            context.startActivity(intent);
        }
    }

    /**
     * This method returns all recommended documents along with issuers list. If the issuers are not
     * shown, Only the recommended list is returned.
     */
    @Override
    public int getItemCount() {
        if (showIssuers) {
            return recommendedItems.size() + issuerItems.size();
        }
        return recommendedItems.size();
    }

    /**
     * Makes the issuers visible in adapter.
     *
     * @param value Value if it is visible
     */
    public void setIssuersVisible(boolean value) {
        showIssuers = value;
        // Folders with no cached document list are dropped first, then each remaining folder is
        // paired with its cached documents; passing false only hides the issuers through
        // getItemCount.
        if (showIssuers) {
            ArrayList<DocumentRecord> toRemove = new ArrayList<>();
            for (DocumentRecord documentRecord : documentRecords) {
                if (DocumentRepository.getInstance(context.getApplicationContext()).getDocumentCache().get(documentRecord.getTitle()) == null) {
                    toRemove.add(documentRecord);
                }
            }

            // Removal runs in a second loop because removing while iterating documentRecords would
            // fail.
            for (DocumentRecord documentRecord : toRemove) {
                documentRecords.remove(documentRecord);
            }

            issuerItems.clear();

            for (DocumentRecord documentRecord : documentRecords) {
                DocumentListResult listResult = new DocumentListResult(documentRecord,
                        DocumentRepository.getInstance(context.getApplicationContext()).getDocumentCache().get(documentRecord.getTitle()));
                issuerItems.add(listResult);
            }

            // allIssuerItems keeps the full issuer set the filter searches; issuerItems holds
            // what is displayed.
            allIssuerItems.clear();
            allIssuerItems.addAll(issuerItems);

            List<DocumentListResult> itemToPass = allIssuerItems;
            if (itemToPass != null) {
                // maxDocumentCount only grows: issuers with 2 and 5 documents raise it to 5, and
                // holders made earlier keep their old row count.
                for (DocumentListResult mData : allIssuerItems) {
                    int size = mData.getDocuments().size();
                    if (size > maxDocumentCount)
                        maxDocumentCount = size;
                }
            }
        }
    }

    /**
     * Returns the number of recommended documents.
     */
    public int getRecommendedCount() {
        LogUtils.log("SelectDocumentsFromCloudAdapter", "Recom List Size: " + recommendedItems.size());
        return recommendedItems.size();
    }

    /**
     * Updates documents to adapter.
     *
     * @param documentEntities Documents
     */
    public void updateDocuments(List<DocumentEntity> documentEntities) {
        // Replaces the displayed and unfiltered recommendations but does not notify; the caller
        // decides that.
        buildRecommendations(documentEntities);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for the filter, which resets the adapter on this view.
        this.recyclerView = recyclerView;


    }

    /**
     * ViewHolder for an issuer and its documents.
     */
    private class IssuerViewHolder extends RecyclerView.ViewHolder {
        TextView issuerName;
        ImageView dropdownImage;
        LinearLayout documentItems;

        IssuerViewHolder(View view) {
            super(view);

            issuerName = view.findViewById(R.id.issuer_name_rec);
            dropdownImage = view.findViewById(R.id.dropdown_image);
            documentItems = view.findViewById(R.id.ll_document_items);
            // Holders start collapsed; onBindViewHolder opens the one matching expandedIssuerName.
            documentItems.setVisibility(View.GONE);
            // Uses maxDocumentCount as it is now; each row's id is its index, which
            // startFetchDocument reads back.
            for (int i = 0; i < maxDocumentCount; i++) {
                View v = inflater.inflate(R.layout.item_docinissuer, null);
                v.setId(i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                documentItems.addView(v, lp);
            }
        }
    }

    /**
     * Starts from six fixed kinds and removes each one the stored documents already cover,
     * comparing without case. Stored names differ from the titles: "PAN Verification Record"
     * removes "PAN Card", and either insurance policy removes "Vehicle Insurance". Rows follow
     * HashMap iteration order, not insertion order.
     */
    private void buildRecommendations(List<DocumentEntity> documents) {
        HashMap<String, String> defaultTitles = new HashMap<>();
        defaultTitles.put("PAN Card", "Income Tax Department, All States");
        defaultTitles.put("Driving License", "Ministry of Road Transport and Highways, All States");
        defaultTitles.put("Class X Marksheet", "CBSE/ICSE");
        defaultTitles.put("Class XII Marksheet", "CBSE/ICSE");
        defaultTitles.put("Vehicle Registration", "Ministry of Road Transport and Highways, All States");
        defaultTitles.put("Vehicle Insurance", "Bajaj Allianz/Future Generali");

        recommendedItems.clear();

        for (DocumentEntity entity : documents) {
            if (entity.getDocumentName().equalsIgnoreCase("PAN Verification Record")) {
                defaultTitles.remove("PAN Card");
            } else if (entity.getDocumentName().equalsIgnoreCase("Driving License")) {
                defaultTitles.remove("Driving License");
            } else if (entity.getDocumentName().equalsIgnoreCase("Class X Marksheet")) {
                defaultTitles.remove("Class X Marksheet");
            } else if (entity.getDocumentName().equalsIgnoreCase("Class XII Marksheet")) {
                defaultTitles.remove("Class XII Marksheet");
            } else if (entity.getDocumentName().equalsIgnoreCase("Registration of Vehicles")) {
                defaultTitles.remove("Vehicle Registration");
            } else if (entity.getDocumentName().equalsIgnoreCase("Insurance Policy Certificate - Two Wheeler")
                    || entity.getDocumentName().equalsIgnoreCase("Insurance Policy - Car")) {
                defaultTitles.remove("Vehicle Insurance");
            }
        }

        Set<String> docTypes = defaultTitles.keySet();

        for (String type : docTypes) {
            SelectionItem item = new SelectionItem(type, defaultTitles.get(type));
            recommendedItems.add(item);
        }
        // Snapshot used to restore recommendations when the search query is cleared.
        allRecommendedItems.clear();
        allRecommendedItems.addAll(recommendedItems);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<DocumentListResult> filteredIssuerResults = new ArrayList<>();
            if (charSequence == null || charSequence.length() == 0) {
                filteredIssuerResults.addAll(allIssuerItems);
            } else {
                String filterPattern = charSequence.toString().toLowerCase().trim();
                for (DocumentListResult issuerResult : allIssuerItems) {
                    if (issuerResult.getFolder().getPath().toLowerCase().contains(filterPattern)) {
                        filteredIssuerResults.add(issuerResult);
                    } else {
                        for (DocumentEntity doc : issuerResult.getDocuments()) {
                            if (doc.getDocumentName().toLowerCase().contains(filterPattern)) {
                                filteredIssuerResults.add(issuerResult);
                                break;
                            }
                        }
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredIssuerResults;
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            if (expandedHolder != null) {
                expandedHolder.dropdownImage.setImageResource(R.drawable.coui_app_expander_close_default);
                expandedHolder.documentItems.setVisibility(View.GONE);
                expandedIssuerName = "";
            }
            if (charSequence == null || charSequence.length() == 0) {
                recommendedItems.clear();
                recommendedItems.addAll(allRecommendedItems);
            } else {
                recommendedItems.clear();
            }

            issuerItems.clear();
            issuerItems.addAll((List<DocumentListResult>) filterResults.values);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            RecyclerView.Adapter recyclerViewAdapter = recyclerView.getAdapter();

            // Detaching and reattaching the same adapter and layout manager makes the RecyclerView
            // drop its current rows and build them again from the new lists.
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);

            recyclerView.setAdapter(recyclerViewAdapter);
            recyclerView.setLayoutManager(layoutManager);

            notifyDataSetChanged();
            LogUtils.log("SelectDocumentsFromCloudAdapter", "Filter Data notified");
        }
    };

    /**
     * ViewHolder for recommended list.
     */
    public class RecommendedViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView description;

        RecommendedViewHolder(View view) {
            super(view);

            name = view.findViewById(R.id.recom_name);
            description = view.findViewById(R.id.recom_description);
        }
    }
}
