/*
 * Shows a full-screen, two-page introduction overlay made of a ViewPager of inflated slide
 * layouts, a row of indicator dots and one button. The constructor inflates the root, then
 * setupViewPager fills slideLayouts, attaches IntroPagerAdapter and the page listener, and calls
 * setupDots to build one dot per slide and wire the button. The button moves from page 0 to page
 * 1. On page 1 it hides the overlay, stores a preference flag and calls back through
 * AddDocumentMenu. Nothing is shown until attachTo adds the root to a FrameLayout.
 */
package com.coloros.oppodocvault.views.ftu.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.preferences.VaultPreferences;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.views.crop.AddDocumentMenu;
import com.coui.appcompat.button.COUIButton;

public class FtuIntroView {
    private static final String TAG = FtuIntroView.class.getSimpleName();
    private Context context;
    private ViewPager viewPager;
    private ConstraintLayout rootView;
    private ImageView[] dots;
    private COUIButton gotItButton;
    private AddDocumentMenu callback;
    private boolean notifyOnFinish;
    private int[] slideLayouts;
    /**
     * One instance is shared by every dot and every inflated slide, so the side margins set in
     * setupDots carry over to the slides as well.
     */
    private LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(
            ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT
    );

    /**
     * Each page is the inflated slide view itself, which is why isViewFromObject can compare by
     * identity.
     */
    public class IntroPagerAdapter extends PagerAdapter {
        IntroPagerAdapter() {
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View) view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LogUtils.log(TAG, "instantiateItem() called");
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without attaching so the view can be added here and returned as the page
            // key; the cast requires every slide layout to have a ConstraintLayout root.
            ConstraintLayout view = (ConstraintLayout) inflater.
                    inflate(slideLayouts[position], container, false);

            view.setLayoutParams(dotLayoutParams);
            container.addView(view);
            return view;
        }
    }

    public FtuIntroView(Context context, AddDocumentMenu callback, boolean notifyOnFinish) {
        this.context = context;
        this.rootView = (ConstraintLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.layout_ftu_intro, null, false);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume all touches so they don't reach the views below
                return true;
            }
        });
        this.callback = callback;
        this.notifyOnFinish = notifyOnFinish;
        // Must be looked up before setupViewPager runs, because setupDots sets its click listener.
        this.gotItButton = rootView.findViewById(R.id.got_it);
        setupViewPager();
    }

    private void setupViewPager() {
        // Assigned before the adapter is set, since getCount and setupDots both read its length.
        slideLayouts = new int[]{
                R.layout.intro_slide_1,
                R.layout.intro_slide_2,
        };

        viewPager = rootView.findViewById(R.id.ftu_intro_viewpager);
        FtuIntroView.IntroPagerAdapter adapter = new IntroPagerAdapter();
        viewPager.setAdapter(adapter);
        // pageChangeListener is set by a field initializer, so it already holds the listener when
        // the constructor body reaches this call.
        viewPager.addOnPageChangeListener(pageChangeListener);
        setupDots();
    }

    private void setupDots() {
        LinearLayout dotsContainer = rootView.findViewById(R.id.intro_viewPagerCountDots);
        dots = new ImageView[slideLayouts.length];

        for (int i = 0; i < slideLayouts.length; i++) {
            dots[i] = new ImageView(context);
            dots[i].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_selected_item_dot));
            dotLayoutParams.setMargins(4, 0, 4, 0);
            dotsContainer.addView(dots[i], dotLayoutParams);
        }
        // The pager opens on page 0, so dot 0 starts highlighted; this needs at least one slide.
        dots[0].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected_item_dot));
        gotItButton.setOnClickListener(v -> onNextClicked(v));
    }

    private void onNextClicked(View v) {
        // On page 0 the button only advances, which fires onPageSelected and moves the highlight.
        // On page 1 it finishes, and any other index does nothing.
        if (viewPager.getCurrentItem() == 0) {
            viewPager.setCurrentItem(1);
        } else if (viewPager.getCurrentItem() == 1) {
            rootView.setVisibility(View.GONE);
            VaultPreferences.getInstance(context).putBoolean("IsFirstTimeLaunch", true);
            callback.showFab();
            // notifyOnFinish decides whether showDialog also runs after showFab.
            if (notifyOnFinish) {
                callback.showDialog();
            }
        }
    }

    public void attachTo(FrameLayout layout) {
        // A view can have only one parent, so calling this again while the root is still attached
        // throws.
        layout.addView(rootView);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // The bound of 2 matches the two slides in slideLayouts: selecting position 1 resets
            // dots 0 and 1, then highlights dot 1.
            for (int i = 0; i < 2; i++) {
                dots[i].setImageDrawable(ContextCompat.
                        getDrawable(context, R.drawable.non_selected_item_dot));
            }
            dots[position].setImageDrawable(ContextCompat.
                    getDrawable(context, R.drawable.selected_item_dot));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
