/*
 * Shows suggested document names as tiles, at most six, each with an icon looked up from its name.
 * Each tile's position is stored in its tag. A tap passes the full name list, that position and
 * the name to LandingScreen, and in any other context the tap is ignored.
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
import com.coloros.oppodocvault.views.landingscreen.LandingScreen;

import java.util.List;

public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<String> names;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((SuggestionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Package-private; LandingAdapter creates a new one each time it binds the Recommended
     * section.
     */
    SuggestionAdapter(List<String> names, Context context) {
        this.names = names;
        this.context = context;
    }

    public SuggestionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.landing_screen_document_view, parent, false);
        return new SuggestionViewHolder(v);
    }

    public void bindViewHolder(SuggestionViewHolder viewHolder, int pos) {
        // The icon and the title both come from the name at pos, with 0 as the last icon argument.
        viewHolder.icon.setImageResource(DocumentFileUtils.getIconForDocumentName(context, names.get(pos), 0));
        TextHelper.setEllipsizedText(viewHolder.title, names.get(pos));
        // The tag lets the one shared onClick recover which name was tapped.
        viewHolder.itemView.setTag(pos);
        viewHolder.itemView.setOnClickListener(this);
    }

    // At most 6 suggestions are shown
    @Override
    public int getItemCount() {
        // For example, 8 names show 6 tiles, and the names at index 6 and 7 are never bound.
        return names.size() <= 6 ? names.size() : 6;
    }

    @Override
    public void onClick(View view) {
        if (context instanceof LandingScreen) {
            // The tag is read only after the instanceof check, so it is used only when
            // LandingScreen will receive the click.
            int pos = (int) view.getTag();
            ((LandingScreen) context).onSuggestionClicked(names, pos, names.get(pos));
        }
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        SuggestionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.document_name_text_view);
            icon = itemView.findViewById(R.id.document_icon_holder);
        }
    }
}
