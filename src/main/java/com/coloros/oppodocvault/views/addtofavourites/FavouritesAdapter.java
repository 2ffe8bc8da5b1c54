/*
 * Binds document entities to grid cells that show a name, a storage icon, a type icon, a favourite
 * marker and a selection check box. A single click listener handles every row: it checks the
 * shared DocumentCache against an 8-item limit, updates the cell's check box and dimming directly,
 * and then notifies the selection listener. The listener is responsible for flipping the entity's
 * selected flag and updating the shared selection map.
 */
package com.coloros.oppodocvault.views.addtofavourites;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.cache.DocumentCache;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.utils.DialogHelper;
import com.coloros.oppodocvault.utils.DocumentFileUtils;
import com.coloros.oppodocvault.utils.TextHelper;
import com.coloros.oppodocvault.views.landingscreen.LandingListeners;

import java.util.List;

public class FavouritesAdapter extends RecyclerView.Adapter<FavouritesAdapter.DocumentViewHolder> implements View.OnClickListener {

    private BaseVaultActivity activity;
    private List<DocumentEntity> documents;
    private LandingListeners.OnDocumentClickListener selectionListener;
    private DialogHelper dialogHelper;

    FavouritesAdapter(final BaseVaultActivity activity, final List<DocumentEntity> documents,
                      final LandingListeners.OnDocumentClickListener selectionListener) {

        this.activity = activity;
        this.documents = documents;
        this.selectionListener = selectionListener;
        dialogHelper = new DialogHelper(activity);
    }

    /**
     * The list reference is replaced rather than copied, and every row is rebound.
     */
    public void setDocuments(List<DocumentEntity> documents) {

        this.documents = documents;
        notifyDataSetChanged();
    }

    @Override
    public FavouritesAdapter.DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_category_document_view, parent, false);
        return new FavouritesAdapter.DocumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavouritesAdapter.DocumentViewHolder holder, int position) {

        DocumentEntity document = documents.get(position);

        // Set name
        TextHelper.setEllipsizedText(holder.nameView, document.getDocumentName());

        // Set storage drawable
        if (document.isLocal()) {
            holder.storageView.setImageDrawable(activity.getDrawable(R.drawable.camera_icon));
        } else {
            holder.storageView.setImageDrawable(activity.getDrawable(R.drawable.cloud_icon));
        }

        // Set icon content
        holder.iconView.setImageResource(DocumentFileUtils.getDocumentIcon(activity, document, false, document.getId()));

        // Show the non-favourite icon
        holder.favouriteView.setVisibility(View.VISIBLE);
        holder.favouriteView.setImageDrawable(activity.getDrawable(R.drawable.non_favourite_icon_white));

        // Show the selection box, and this document's selection, as onClick sets them
        holder.selectionBox.setVisibility(View.VISIBLE);
        // The check box and dimming are reapplied on every bind. Holders are recycled, so a reused
        // cell would otherwise keep the previous document's selection look.
        holder.selectionBox.setChecked(document.isSelected());
        showSelection(holder.iconView, document.isSelected());
        // The check box is not clickable, so every tap reaches the row's click listener. This
        // keeps the cache and the entity flag in step.
        holder.selectionBox.setClickable(false); // Disabling the check box since the entire view acts as a CheckBox.

        // The row's position is stored as its tag so the shared onClick can find which document
        // was tapped.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {

        return documents.size();
    }

    @Override
    public void onClick(final View itemView) {
        final int position = (int) itemView.getTag();
        // The limit applies only to adding a selection. With 8 documents already selected, tapping
        // an unselected one shows the dialog and changes nothing. Tapping a selected one continues
        // normally and brings the count down to 7.
        if (!documents.get(position).isSelected() && DocumentCache.getInstance().documents.size() == 8) {
            // Selection is limited to 8 documents at a time.
            dialogHelper.buildCenteredDialog(R.string.favorites_text, R.string.maximum_limit_add_favorites, R.string.ok_text);
            return;
        }
        ((CheckBox) itemView.findViewById(R.id.selection_check_box)).setChecked(!documents.get(position).isSelected());
        final ImageView iconHolder = itemView.findViewById(R.id.document_icon_holder);
        showSelection(iconHolder, !documents.get(position).isSelected());

        // This call must come last, after the view update. The listener changes both isSelected
        // and the cache, and the checks above read their values from before the tap.
        selectionListener.onDocumentClick(documents.get(position), position, documents);
    }

    /**
     * Passing null as the filter removes the dimming, which restores the icon's normal colours.
     */
    private static void showSelection(ImageView iconView, boolean selected) {
        if (selected) {
            // Selected icons are dimmed with grey at alpha 150 of 255.
            iconView.setColorFilter(Color.argb(150, 150, 150, 150));
        } else {
            iconView.setColorFilter(null);
        }
    }

    /**
     * Looks up each child view once when the holder is created, so onBindViewHolder does not
     * repeat findViewById for every bind.
     */
    class DocumentViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;
        ImageView storageView;
        ImageView favouriteView;
        CheckBox selectionBox;

        DocumentViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.document_name_text_view);
            iconView = itemView.findViewById((R.id.document_icon_holder));
            storageView = itemView.findViewById(R.id.document_storage_identifier);
            favouriteView = itemView.findViewById(R.id.document_favourite_identifier);
            selectionBox = itemView.findViewById(R.id.selection_check_box);
        }
    }
}
