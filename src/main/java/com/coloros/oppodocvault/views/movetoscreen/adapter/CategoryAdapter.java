/*
 * A grid adapter for the move screen that puts one leading tile for creating a category before one
 * tile per DocumentSection. Each category tile shows the name cut to 13 characters, an icon picked
 * by its index and a document count read from the repository on every bind. The adapter is the
 * single click listener: each icon's tag holds its position. Clicks are forwarded to the hosting
 * MoveToCategoryActivity and ignored under any other context.
 */
package com.coloros.oppodocvault.views.movetoscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.repository.DocumentRepository;
import com.coloros.oppodocvault.utils.DocumentFileUtils;
import com.coloros.oppodocvault.utils.TextHelper;
import com.coloros.oppodocvault.views.landingscreen.DocumentSection;
import com.coloros.oppodocvault.views.movetoscreen.MoveToCategoryActivity;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> implements View.OnClickListener {

    private List<DocumentSection> categories;
    private Context context;

    public CategoryAdapter(Context context, List<DocumentSection> categories) {
        this.context = context;
        // The caller's list is kept as given, so its contents decide what is shown.
        this.categories = categories;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.move_to_category_view, parent, false);
        return new CategoryViewHolder(view);
    }

    // Position 0 is the "create new category" tile; the categories follow shifted by one.
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        if (position == 0) {
            holder.iconView.setImageResource(R.drawable.ic_add_new_category);
            holder.nameView.setText(context.getString(R.string.create_new_category_text));
            holder.countView.setVisibility(View.GONE);
            
        } else {
            // Icons are chosen by category index, so the first category, at position 1, gets icon
            // 0.
            holder.iconView.setImageResource(DocumentFileUtils.getTileIcon(context, position - 1));
            holder.iconView.setPadding(0, 0, 0, 0);
            holder.iconView.setBackground(null);
            String categoryName = categories.get(position - 1).getName();
            holder.nameView.setText(TextHelper.ellipsize(categoryName, 13));
            holder.countView.setVisibility(View.VISIBLE);
            // The count comes from the repository on every bind, on the calling thread.
            int count = DocumentRepository.getInstance(context).countByCategory(categoryName);
            holder.countView.setText(String.valueOf(count));
        }
        // onClick reads this tag back to know which tile was pressed.
        holder.iconView.setTag(position);
        holder.iconView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // One extra item for the create tile, so an empty list still shows one tile.
        return categories.size() + 1;
    }

    @Override
    public void onClick(View v) {
        // A tag of 3 maps to categories.get(2); a tag of 0 opens the create dialog.
        int position = (int) v.getTag();
        if (position == 0) {
            if (context instanceof MoveToCategoryActivity) {
                ((MoveToCategoryActivity) context).showCreateCategoryDialog();
            }
        } else {
            if (context instanceof MoveToCategoryActivity) {
                ((MoveToCategoryActivity) context).onCategoryClicked(categories.get(position - 1));
            }
        }
    }

    /**
     * Holds the name, icon and count views found once when the tile layout is inflated.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView iconView;
        TextView countView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.category_name_text_view);
            iconView = itemView.findViewById(R.id.category_icon_holder);
            countView = itemView.findViewById(R.id.category_count_tv);
        }
    }
}
