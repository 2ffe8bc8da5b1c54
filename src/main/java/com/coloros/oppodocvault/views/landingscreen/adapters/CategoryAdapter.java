/*
 * Shows category names in a grid of document tiles, capped at six, and passes a tapped name to the
 * LandingListeners click listener given at construction. Each tile's icon is looked up from the
 * name alone, and the per-document storage marker is hidden in every tile.
 */
package com.coloros.oppodocvault.views.landingscreen.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.utils.DocumentFileUtils;
import com.coloros.oppodocvault.utils.TextHelper;
import com.coloros.oppodocvault.views.landingscreen.LandingListeners;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<String> names;
    private LandingListeners.OnItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates CategoryViewHolder instances.
        bindViewHolder((CategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public CategoryAdapter(Context context, List<String> names,
                           LandingListeners.OnItemClickListener listener) {
        this.context = context;
        this.names = names;
        this.listener = listener;
    }

    public CategoryViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.landing_screen_document_view, parent, false);
        return new CategoryViewHolder(view);
    }

    public void bindViewHolder(CategoryViewHolder holder, int position) {
        // The same name feeds the icon lookup, with 0 as its last argument, and the ellipsized
        // title.
        holder.icon.setImageResource(DocumentFileUtils.getIconForDocumentName(context, names.get(position), 0));
        TextHelper.setEllipsizedText(holder.title, names.get(position));
        // The lambda captures the position at bind time, and the tap reads names at that index.
        holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
    }

    private void onItemClicked(int position, View view) {
        listener.onItemClick(names.get(position));
    }

    // At most 6 categories are shown
    @Override
    public int getItemCount() {
        // For example, 9 names give 6 tiles and 4 names give 4; names past index 5 are never
        // bound.
        return names.size() > 6 ? 6 : names.size();
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        ImageView storageIcon;

        CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.document_name_text_view);
            icon = itemView.findViewById(R.id.document_icon_holder);
            storageIcon = itemView.findViewById(R.id.document_storage_identifier);
            // Hidden once, when the holder is created, so recycled holders never show it.
            storageIcon.setVisibility(View.GONE);
        }
    }
}
