/*
 * Renders DocumentEntity tiles for one named section. Each tile shows the name, an icon, a local
 * or cloud marker and a favourite marker, plus a loading state while DocumentRepository reports
 * the document's URI as open. The section name decides how the icon is looked up and whether the
 * storage marker is shown. A tap on an icon goes to the hosting activity: LandingScreen receives
 * onDocumentClicked, DocumentsSuggestionsActivity receives downloadDocument, and any other context
 * ignores the tap.
 */
package com.coloros.oppodocvault.views.landingscreen.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.utils.DocumentFileUtils;
import com.coloros.oppodocvault.utils.TextHelper;
import com.coloros.oppodocvault.views.documentsuggestions.DocumentsSuggestionsActivity;
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;
import com.coui.appcompat.progressbar.COUILoadingView;

import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * ARGB parts of the tint laid over an icon while its URI is open; Color.argb(150, 200, 200,
     * 200) is a partly transparent light grey.
     */
    private int filterAlpha = 150;
    private int filterRed = 200;
    private int filterGreen = 200;
    private int filterBlue = 200;
    private List<DocumentEntity> documents;
    private Context context;
    private String category;
    /**
     * When true every document is shown; otherwise the grid stops at six.
     */
    private boolean showAll;
    private DocumentRepository repository;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((DocumentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * category is compared with equals on every bind, so it must not be null.
     */
    DocumentAdapter(List<DocumentEntity> documents, Context context,
                    String category, boolean showAll) {
        this.documents = documents;
        this.context = context;
        this.category = category;
        this.showAll = showAll;
        this.repository = DocumentRepository.getInstance(context);
    }

    public DocumentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.landing_screen_document_view, parent, false);
        return new DocumentViewHolder(v);
    }

    public void bindViewHolder(DocumentViewHolder viewHolder, int pos) {
        DocumentEntity file = documents.get(pos);
        TextHelper.setEllipsizedText(viewHolder.title, file.getDocumentName());
        // Recommended entries are looked up with true and id 0; every other section uses false and
        // the entity's own id.
        if (category.equals("Recommended"))
            viewHolder.icon.setImageResource(DocumentFileUtils.getDocumentIcon(context, file, true, 0));
        else
            viewHolder.icon.setImageResource(DocumentFileUtils.getDocumentIcon(context, file, false, file.getId()));
        // This only hides the marker and never shows it again. That works because one adapter
        // serves one fixed category, so its recycled holders always take the same branch.
        if (category.equals("Recommended") || category.equals("Ready to Download"))
            viewHolder.storageIcon.setVisibility(View.GONE);
        viewHolder.storageIcon.setImageDrawable(context.getDrawable(file.isLocal() ? R.drawable.camera_icon : R.drawable.cloud_icon));
        // INVISIBLE rather than GONE keeps the marker's layout space.
        viewHolder.favouriteIcon.setVisibility(file.isFavourite() ? View.VISIBLE : View.INVISIBLE);
        // Both branches set the loading view and the color filter, so a recycled holder never
        // keeps the tint of the document bound before it.
        if (repository.isOpenUri(file.getDocumentUri())) {
            viewHolder.loadingView.setVisibility(View.VISIBLE);
            viewHolder.icon.setColorFilter(Color.argb(filterAlpha, filterRed, filterGreen, filterBlue));
        } else {
            viewHolder.loadingView.setVisibility(View.GONE);
            viewHolder.icon.setColorFilter(null);
        }
        // The position is kept in the tag so the one shared onClick can find the document.
        viewHolder.icon.setTag(pos);
        viewHolder.icon.setOnClickListener(this);
    }

    // At most 6 documents unless all are requested
    @Override
    public int getItemCount() {
        // For example, showAll false with 10 documents shows 6, and showAll true shows all 10.
        return showAll || documents.size() <= 6 ? documents.size() : 6;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.document_icon_holder) {
            // Reads the position stored by bindViewHolder.
            int position = (int) view.getTag();
            // The whole list, the position and the category are passed on, with an empty string as
            // the last argument.
            if (context instanceof LandingScreen)
                ((LandingScreen) context).onDocumentClicked(documents.get(position), position, documents, category, "");
            else if (context instanceof DocumentsSuggestionsActivity)
                ((DocumentsSuggestionsActivity) context).downloadDocument(documents.get(position), category);
        }
    }

    class DocumentViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        ImageView storageIcon;
        ImageView favouriteIcon;
        COUILoadingView loadingView;

        DocumentViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.document_name_text_view);
            icon = itemView.findViewById(R.id.document_icon_holder);
            storageIcon = itemView.findViewById(R.id.document_storage_identifier);
            favouriteIcon = itemView.findViewById(R.id.document_favourite_identifier);
            loadingView = itemView.findViewById(R.id.downloading_progress_view);
        }
    }
}
