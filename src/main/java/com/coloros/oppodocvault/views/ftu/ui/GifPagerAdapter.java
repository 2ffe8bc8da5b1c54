/*
 * Supplies ViewPager pages that each show one animated GIF, which Glide loads into the ImageView
 * of an inflated page layout. The page count comes from itemIds, while the GIF for a page comes
 * from gifSources at the same index, so gifSources needs at least as many entries as itemIds.
 */
package com.coloros.oppodocvault.views.ftu.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.coloros.oppodocvault.R;

import java.util.ArrayList;

public class GifPagerAdapter extends PagerAdapter {
    /**
     * Only its size is read, to give the page count.
     */
    private final ArrayList<Integer> itemIds;
    private final ArrayList<Integer> gifSources;
    private final Context context;

    GifPagerAdapter(Context context, ArrayList<Integer> itemIds, ArrayList<Integer> gifSources) {
        this.context = context;
        this.itemIds = itemIds;
        this.gifSources = gifSources;
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_ftu_viewpager_image, collection, false);
        ImageView imageView = view.findViewById(R.id.demo_viewpager_image);
        // Throws IndexOutOfBoundsException when position is past the end of gifSources.
        Glide.with(context).asGif().load(gifSources.get(position)).into(imageView);
        collection.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return itemIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
