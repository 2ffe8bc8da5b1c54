/*
 * Binds DocumentEntity rows into RecyclerView items for one category screen and handles the click
 * and long click on every item. The category string decides what is shown. Storage badges are
 * hidden for "Ready to Download" and "Recommended", and "Recommended" icons are looked up with a
 * true flag and id 0. Long clicks are ignored for "Recommended" and "Favorites". Each bound item
 * stores its adapter position as its view tag, which both click handlers read back to find the
 * document. Selection mode, set in the constructor or in updateDocuments, shows check boxes and
 * makes a tap toggle selection before the listener is called.
 */
package com.coloros.oppodocvault.views.viewcategory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.utils.DocumentFileUtils;
import com.coloros.oppodocvault.utils.TextHelper;
import com.coloros.oppodocvault.views.landingscreen.LandingListeners;
import com.coloros.oppodocvault.views.viewcategory.ViewCategoryActivity;
import com.coui.appcompat.progressbar.COUILoadingView;

import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private String category;
    private Context context;
    private List<DocumentEntity> documents;
    private LandingListeners.OnDocumentClickListener listener;
    private boolean selectionMode;
    private DocumentRepository repository;
    /**
     * Colour filter parts, giving argb(150, 200, 200, 200), used to dim an icon while its URI is
     * open in the repository or while its document is selected.
     */
    private int alpha = 150;
    private int red = 200;
    private int blue = 200;
    private int green = 200;

    public DocumentAdapter(Context context, List<DocumentEntity> doc,
            LandingListeners.OnDocumentClickListener listener, boolean selectionMode,
            String category) {
        this.context = context;
        this.documents = doc;
        this.listener = listener;
        // The repository gets the application context, while the given context is kept for
        // drawables and for the ViewCategoryActivity check in onLongClick.
        this.repository = DocumentRepository.getInstance(context.getApplicationContext());
        this.selectionMode = selectionMode;
        this.category = category;
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_category_document_view, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder viewHolder, int position) {
        DocumentEntity doc = documents.get(position);
        TextHelper.setEllipsizedText(viewHolder.nameView, doc.getDocumentName());
        // category must be non-null, because every bind and every long click calls equals on it.
        if (!category.equals("Ready to Download") && !category.equals("Recommended")) {
            viewHolder.storageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.storageView.setVisibility(View.GONE);
        }
        // The badge image is set even when the badge is hidden, so a recycled view never shows a
        // stale image.
        if (doc.isLocal()) {
            viewHolder.storageView.setImageDrawable(context.getDrawable(R.drawable.camera_icon));
        } else {
            viewHolder.storageView.setImageDrawable(context.getDrawable(R.drawable.cloud_icon));
        }
        if (category.equals("Recommended")) {
            viewHolder.iconView
                    .setImageDrawable(ContextCompat.getDrawable(
                            context,
                            DocumentFileUtils.getDocumentIcon(context, doc,
                                    true, 0)));
        } else {
            viewHolder.iconView.setImageDrawable(ContextCompat.getDrawable(context,
                    DocumentFileUtils.getDocumentIcon(context, doc, false,
                            doc.getId())));
        }

        if (doc.isFavourite()) {
            viewHolder.favouriteView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.favouriteView.setVisibility(View.GONE);
        }
        viewHolder.selectionBox.setChecked(doc.isSelected());
        // An open URI wins over selection: the progress view shows and the icon is dimmed whatever
        // isSelected says.
        if (repository.isOpenUri(doc.getDocumentUri())) {
            viewHolder.progressView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setColorFilter(Color.argb(alpha, red, green, blue));
        } else {
            viewHolder.progressView.setVisibility(View.GONE);
            if (doc.isSelected()) {
                viewHolder.iconView.setColorFilter(Color.argb(alpha, red, green, blue));
            } else {
                viewHolder.iconView.setColorFilter(null);
            }

        }

        if (selectionMode) {
            viewHolder.selectionBox.setVisibility(View.VISIBLE);
            // The check box is not clickable, so taps reach the item view, and onClick flips the
            // box there.
            viewHolder.selectionBox.setClickable(false);
        } else {
            viewHolder.selectionBox.setVisibility(View.GONE);
        }

        // The position tag is set again on every bind, so a recycled view always points at the row
        // it currently shows.
        viewHolder.itemView.setTag(position);
        viewHolder.itemView.setOnLongClickListener(this);
        viewHolder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    /**
     * Replaces the list reference and redraws every row, since no finer change is reported.
     */
    public void updateDocuments(List<DocumentEntity> doc, boolean selectionMode) {
        this.selectionMode = selectionMode;
        this.documents = doc;
        notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long click unhandled for these two categories.
        if (category.equals("Recommended") || category
                .equals("Favorites")) {
            return false;
        } else {
            // In selection mode a long click acts as a tap, toggling the item through onClick.
            if (selectionMode) {
                v.callOnClick();
                return true;
            }
            // The long-click callback is only delivered when the adapter was built with a
            // ViewCategoryActivity context; the click still counts as handled either way.
            if (context instanceof ViewCategoryActivity) {
                int position = (int) v.getTag();
                ((ViewCategoryActivity) context).onDocumentLongClick(documents.get(position), position);
            }
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (selectionMode) {
            CheckBox checkBox = v.findViewById(R.id.selection_check_box);
            // The box is set to the opposite of the entity's current flag; the entity itself is
            // not changed in this method.
            checkBox.setChecked(!documents.get(position).isSelected());
            ImageView iconHolder = v.findViewById(R.id.document_icon_holder);
            // A document that was selected before this tap is being deselected, so its dim filter
            // is removed; otherwise the filter is applied.
            if (documents.get(position).isSelected()) {
                iconHolder.setColorFilter(null);
            } else {
                iconHolder.setColorFilter(Color.argb(alpha, red, green, blue));
            }
        }
        // The listener is called in both modes and receives the whole current list along with the
        // row.
        listener.onDocumentClick(documents.get(position), position, documents);
    }

    /**
     * Looks up each child view once per item view so binding does not search the layout again.
     */
    class DocumentViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;
        ImageView storageView;
        ImageView favouriteView;
        COUILoadingView progressView;
        CheckBox selectionBox;

        DocumentViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.document_name_text_view);
            iconView = itemView.findViewById(R.id.document_icon_holder);
            storageView = itemView.findViewById(R.id.document_storage_identifier);
            favouriteView = itemView.findViewById(R.id.document_favourite_identifier);
            progressView = itemView.findViewById(R.id.downloading_progress_view);
            selectionBox = itemView.findViewById(R.id.selection_check_box);
        }
    }
}
