/*
 * Drives the landing screen's search: the search bar, the mask over the main list, the result
 * list, and the header moving between its normal and search layouts. initialize must run first. It
 * posts applyLayoutOffsets, which measures the app bar and only then builds the expand and
 * collapse animator sets from those sizes. When the bar reaches state 1, a show run is posted on
 * the main handler; state 0 posts a hide run, and each request first cancels any run still queued.
 * Typed text filters the data source's current section by case-insensitive name into a separate
 * adapter, which shows either matches or an empty view.
 */
package com.coloros.oppodocvault.views.landingscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.coloros.oppodocvault.R;
import com.coloros.oppodocvault.application.BaseVaultActivity;
import com.coloros.oppodocvault.repository.db.entities.DocumentEntity;
import com.coloros.oppodocvault.utils.DisplayUtils;
import com.coloros.oppodocvault.utils.ConfigState;
import com.coloros.oppodocvault.utils.StatusBarUtils;
import com.coloros.oppodocvault.views.landingscreen.adapters.LandingAdapter;
import com.coloros.oppodocvault.views.landingscreen.viewmodel.DocumentDataSource;
import com.coloros.oppodocvault.views.searchview.HeadScaleWithSearchBhv;
import com.coloros.oppodocvault.views.searchview.HeightView;
import com.coloros.oppodocvault.views.searchview.PaddingView;
import com.coloros.oppodocvault.views.searchview.TopMarginHelper;
import com.coui.appcompat.searchview.COUISearchViewAnimate;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;

/**
 * The Landing Search Controller for searching.
 *
 */
public class LandingSearchController implements View.OnTouchListener,
        COUISearchViewAnimate.OnCancelButtonClickListener, COUISearchViewAnimate.OnStateChangeListener {
    private BaseVaultActivity activity;
    /**
     * A new list is made on each non-empty query. When the query goes empty during search, the
     * list is cleared in place instead.
     */
    private ArrayList<DocumentEntity> searchResults = new ArrayList<>();
    /**
     * Reused buffer for getLocationOnScreen, holding x then y.
     */
    private int[] location = new int[2];

    private Handler handler;
    /**
     * True while the bar is in state 1. onStateChange sets it, and onStateChange and closeSearch
     * clear it.
     */
    private boolean searchActive = false;

    private COUISearchViewAnimate searchView;
    private View searchMask;
    private View searchContainer;
    private Interpolator enterInterpolator;
    private Interpolator exitInterpolator;
    private View listSpacer;
    /**
     * The measured app bar height, set in applyLayoutOffsets. The collapse brings the search
     * container's top padding back to this value.
     */
    private int appBarHeight;
    /**
     * The app bar height plus list_to_ex_top_padding. It is the spacer's normal height and the
     * screen y that the hint touch check compares against.
     */
    private int listTopOffset;
    /**
     * Set by the hide run and cleared by the show run. While it is true, every query change is
     * handled as if the text were empty.
     */
    private boolean searchPaused;
    private TopMarginHelper searchViewMarginHelper;
    /**
     * onTouch reads whether this animator is running and ignores mask taps while it is.
     */
    private ObjectAnimator searchMarginAnimator;
    private AnimatorSet expandAnimatorSet;

    private ObjectAnimator searchViewHeightAnimator;
    private ObjectAnimator spacerHeightAnimator;
    private ObjectAnimator containerPaddingAnimator;
    private ObjectAnimator searchMarginRestoreAnimator;
    private ObjectAnimator searchHeightRestoreAnimator;
    private ObjectAnimator spacerHeightRestoreAnimator;
    private ObjectAnimator containerPaddingRestoreAnimator;
    private TopMarginHelper titleMarginHelper;
    private ObjectAnimator titleMarginAnimator;
    private ObjectAnimator titleMarginRestoreAnimator;
    private AnimatorSet collapseAnimatorSet;

    private HeightView searchViewHeightHelper;
    private HeightView spacerHeightHelper;
    private PaddingView containerPaddingHelper;


    private ValueAnimator toolbarFadeOutAnimator;
    private ValueAnimator toolbarFadeInAnimator;

    private LinearLayout titleLayout;
    private HeadScaleWithSearchBhv headScaleBehavior;
    private TextView subtitleView;
    private COUIToolbar toolbar;

    private COUIRecyclerView documentsRecycler;
    private LandingAdapter documentsAdapter;
    private ViewGroup emptyContainer;
    private ImageView emptyImage;
    private ViewGroup resultContainer;
    private LinearLayoutManager layoutManager;
    private COUIRecyclerView belowToolbarRecycler;
    private LandingAdapter belowToolbarAdapter;
    private AppBarLayout appBarLayout;
    private DocumentDataSource documentSource;
    /**
     * The last non-empty query, kept so reapplyQuery can run it again.
     */
    private String lastQuery;

    public LandingSearchController(BaseVaultActivity activity) {
        this.activity = activity;
    }


    /* Initializing the recyclerView, searchView and Other views */
    public void initialize(View view,
                           View listSpacer,
                           LandingAdapter adapter,
                           DocumentDataSource dataSource) {

        // Show and hide runs go through this main-looper handler, so cancelPendingAnimations can
        // drop any that haven't run yet.
        handler = new Handler(activity.getMainLooper());

        this.listSpacer = listSpacer;
        belowToolbarAdapter = adapter;

        documentSource = dataSource;

        appBarLayout = view.findViewById(R.id.abl_toolbar_options);
        toolbar = view.findViewById(R.id.toolbar);
        titleLayout = view.findViewById(R.id.toolbar_title_layout);
        subtitleView = view.findViewById(R.id.toolbar_subtitle);
        toolbar.setTitleTextColor(Color.argb(0, 0, 0, 0));

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

        // The cast assumes the app bar's behaviour is a HeadScaleWithSearchBhv. The controller
        // turns its scaling off during search and back on after the collapse.
        headScaleBehavior = (HeadScaleWithSearchBhv) layoutParams.getBehavior();
        belowToolbarRecycler =
                view.findViewById(R.id.recyclerView_searchView_below_toolbar);

        searchView =
                view.findViewById(R.id.searchView);

        activity.setupToolbar(toolbar);

        searchMask = view.findViewById(R.id.background_mask_searchView_below_toolbar);
        searchContainer = view.findViewById(R.id.container_searchView_below_toolbar);

        titleMarginHelper = new TopMarginHelper();
        titleMarginHelper.addView(titleLayout);

        resultContainer = view.findViewById(R.id.resultContainer);
        emptyContainer = view.findViewById(R.id.emptyContainer);
        documentsRecycler =
                view.findViewById(R.id.search_documents_recycler_view);
        emptyImage = view.findViewById(R.id.img);

        setupResultsRecycler(view);


        searchMask.setOnTouchListener(this);
        searchView.addOnStateChangeListener(this);
        searchView.addOnCancelButtonClickListener(this);
        searchView.setIconCanAnimate(false);

        // Touches on the hint are consumed while the main list's second child sits above
        // listTopOffset. Otherwise they pass through to the search view.
        searchView
                .findViewById(R.id.animated_hint)
                .setOnTouchListener((v, event) -> isItemVisibleAboveBar(v, event));

        searchView.getSearchView().setOnQueryTextListener(queryListener);
        // Path curves ease the expand in and the collapse out. Before Lollipop, both use linear
        // timing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enterInterpolator = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
            exitInterpolator = new PathInterpolator(0.3f, 0f, 0.9f, 1f);
        } else {
            enterInterpolator = new LinearInterpolator();
            exitInterpolator = new LinearInterpolator();
        }

        StatusBarUtils.setTransparentStatusBar(activity); /* 所在的Activity */

        ViewCompat.setNestedScrollingEnabled(belowToolbarRecycler, true);
        layoutManager = new LinearLayoutManager(activity); /* 默认垂直布局 */
        belowToolbarRecycler.setLayoutManager(layoutManager);

        View appBarStatusBar = activity.createStatusBarView();
        // Added at index 0 so the status bar view sits above the toolbar within the app bar.
        appBarLayout.addView(appBarStatusBar, 0, appBarStatusBar.getLayoutParams());

        // Posted so it runs after the app bar has been laid out. Heights read earlier may still be
        // 0, and animators built from them would not move anything.
        appBarLayout.post(() -> applyLayoutOffsets());

        hideSearchTitle(view);
    }

    /**
     * Returns true only when the main list has a second child whose top on screen is above
     * listTopOffset, for example y 150 against an offset of 300. With fewer than two children it
     * returns false.
     */
    private boolean isItemVisibleAboveBar(View v, MotionEvent event) {
        if (belowToolbarRecycler.getChildAt(1) != null) {
            belowToolbarRecycler.getChildAt(1).getLocationOnScreen(location);
            if (location[1] < listTopOffset) return true;
        } else return false;
        return false;
    }

    /**
     * Applies the measured header sizes. The search container is padded by the app bar height,
     * results start below the status bar plus the toolbar, and the spacer takes listTopOffset; for
     * example, an app bar of 400 with padding 24 gives 424. The main adapter is set next, and the
     * animators are built last because they read these values.
     */
    private void applyLayoutOffsets() {
        appBarHeight = appBarLayout.getMeasuredHeight();
        searchContainer.setPadding(0, appBarHeight, 0, 0);
        resultContainer.setPadding(
                0, DisplayUtils.getStatusBarHeight(activity) + toolbar.getHeight(), 0, 0);
        listTopOffset =
                appBarHeight
                        + activity.getResources().getDimensionPixelOffset(R.dimen.list_to_ex_top_padding);
        listSpacer.setLayoutParams(
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listTopOffset));
        belowToolbarRecycler.setAdapter(belowToolbarAdapter);

        createAnimators();
    }

    private void hideSearchTitle(View view) {
        TextView searchTitleTextView = view.findViewById(R.id.search_title_text_view);
        searchTitleTextView.setVisibility(View.GONE);
    }

    /**
     * The result list gets its own adapter, which starts with an empty list, so filtering never
     * changes the main list's adapter.
     */
    private void setupResultsRecycler(View view) {
        documentsRecycler =
                view.findViewById(R.id.search_documents_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        documentsRecycler.setLayoutManager(layoutManager);

        documentsAdapter = new LandingAdapter(activity, new ArrayList<>(), true);
        documentsRecycler.setAdapter(documentsAdapter);
    }

    /* Initializing the animators only once and use them all time. */
    private void createAnimators() {
        searchViewMarginHelper = new TopMarginHelper();
        searchViewMarginHelper.addView(searchView);

        int expandedSearchMargin = TopMarginHelper.readTopMargin(searchView);
        // A negative margin pulls the search bar up by the toolbar's content height. For example,
        // a toolbar of 200 with top padding 60 gives -140.
        int contractedMargin = -(toolbar.getHeight() - toolbar.getPaddingTop());
        searchMarginAnimator =
                ObjectAnimator.ofInt(searchViewMarginHelper, "topMargin", expandedSearchMargin, contractedMargin);

        // When ConfigState is enabled, the toolbar's children fade through these animators.
        // Otherwise the show and hide runs animate the toolbar view itself.
        if (ConfigState.isEnabled()) {
            toolbarFadeOutAnimator = ValueAnimator.ofFloat(1f, 0f);
            toolbarFadeOutAnimator.addUpdateListener(animation -> onFadeOutUpdate(animation));
            toolbarFadeOutAnimator.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // After the fade-out, each child is set to GONE, so it takes no space
                            // and gets no touches.
                            for (int i = 0; i < toolbar.getChildCount(); i++) {
                                toolbar.getChildAt(i).setVisibility(View.GONE);
                            }
                        }
                    });
            toolbarFadeInAnimator = ValueAnimator.ofFloat(0f, 1f);
            toolbarFadeInAnimator.addUpdateListener(animation -> onFadeInUpdate(animation));
            toolbarFadeInAnimator.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            for (int i = 0; i < toolbar.getChildCount(); i++) {
                                toolbar.getChildAt(i).setVisibility(View.VISIBLE);
                            }
                        }
                    });
            toolbarFadeInAnimator.setDuration(150);
            toolbarFadeOutAnimator.setDuration(150);
        }

        searchViewHeightHelper = new HeightView(searchView);
        int expandedSearchHeight = searchView.getHeight();
        // The collapsed bar is the toolbar height minus its top padding, which is 140 in the
        // example above.
        int contractedSearchHeight = toolbar.getHeight() - toolbar.getPaddingTop();
        searchViewHeightAnimator =
                ObjectAnimator.ofInt(
                        searchViewHeightHelper, "height", expandedSearchHeight, contractedSearchHeight);

        spacerHeightHelper = new HeightView(listSpacer);
        // The spacer shrinks from listTopOffset to the toolbar plus status bar height, the
        // header's height in search mode.
        spacerHeightAnimator =
                ObjectAnimator.ofInt(
                        spacerHeightHelper,
                        "height",
                        listTopOffset,
                        toolbar.getHeight() + DisplayUtils.getStatusBarHeight(activity));

        titleMarginHelper = new TopMarginHelper();
        titleMarginHelper.addView(titleLayout);

        // The title's top margin moves up by the title's full height, so it slides out of view.
        titleMarginAnimator =
                ObjectAnimator.ofInt(
                        titleMarginHelper,
                        "topMargin",
                        TopMarginHelper.readTopMargin(titleLayout),
                        -titleLayout.getHeight());

        containerPaddingHelper = new PaddingView(searchContainer);
        containerPaddingAnimator =
                ObjectAnimator.ofInt(
                        containerPaddingHelper,
                        "paddingTop",
                        searchContainer.getPaddingTop(),
                        toolbar.getHeight() + DisplayUtils.getStatusBarHeight(activity));

        expandAnimatorSet = new AnimatorSet();
        // All five animators run together for 250 ms on the enter curve.
        expandAnimatorSet.playTogether(
                searchMarginAnimator,
                searchViewHeightAnimator,
                containerPaddingAnimator,
                spacerHeightAnimator,
                titleMarginAnimator);
        expandAnimatorSet.setDuration(250);
        expandAnimatorSet.setInterpolator(enterInterpolator);

        searchMarginRestoreAnimator =
                ObjectAnimator.ofInt(
                        searchViewMarginHelper, "topMargin", contractedMargin, expandedSearchMargin);

        searchHeightRestoreAnimator =
                ObjectAnimator.ofInt(
                        searchViewHeightHelper, "height", contractedSearchHeight, expandedSearchHeight);

        spacerHeightRestoreAnimator =
                ObjectAnimator.ofInt(
                        spacerHeightHelper,
                        "height",
                        toolbar.getHeight() + DisplayUtils.getStatusBarHeight(activity),
                        listTopOffset);

        // Brings the title margin back to 0. The header's scaling is turned back on only when this
        // animator ends.
        titleMarginRestoreAnimator =
                ObjectAnimator.ofInt(titleMarginHelper, "topMargin", -titleLayout.getHeight(), 0);
        titleMarginRestoreAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        headScaleBehavior.setScaleEnable(true);
                    }
                });

        // The container's top padding goes back to the measured app bar height.
        containerPaddingRestoreAnimator =
                ObjectAnimator.ofInt(
                        containerPaddingHelper,
                        "paddingTop",
                        toolbar.getHeight() + DisplayUtils.getStatusBarHeight(activity),
                        appBarHeight);

        collapseAnimatorSet = new AnimatorSet();
        collapseAnimatorSet.playTogether(
                searchMarginRestoreAnimator,
                searchHeightRestoreAnimator,
                containerPaddingRestoreAnimator,
                spacerHeightRestoreAnimator,
                titleMarginRestoreAnimator);
        collapseAnimatorSet.setDuration(250);
        collapseAnimatorSet.setInterpolator(exitInterpolator);
    }

    private void onFadeOutUpdate(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        setToolbarAlpha(alpha);
    }

    private void onFadeInUpdate(ValueAnimator animation) {
        float alpha = (float) animation.getAnimatedValue();
        setToolbarAlpha(alpha);
    }

    /**
     * Fades each child rather than the toolbar itself, so the toolbar view's own alpha is left as
     * it is.
     */
    private void setToolbarAlpha(float alpha) {
        for (int index = 0; index < toolbar.getChildCount(); index++) {
            View toolbarChild = toolbar.getChildAt(index);
            toolbarChild.setAlpha(alpha);
        }
    }

    private void showSearch() {
        // Cancelling first means that a quick show, hide, show leaves only the last request
        // queued.
        cancelPendingAnimations();
        handler.post(showSearchRunnable);
    }

    /**
     * Starts the expand set, fades out the title and toolbar, and fades in the mask.
     */
    private Runnable showSearchRunnable =
            new Runnable() {
                @Override
                public void run() {
                    // Clearing the pause lets query changes filter again.
                    searchPaused = false;
                    // Header scaling stays off while the header is animated into its search
                    // layout.
                    headScaleBehavior.setScaleEnable(false);
                    expandAnimatorSet.start();
                    titleLayout.animate().alpha(0).setDuration(100).setStartDelay(0).start();
                    if (ConfigState.isEnabled()) {
                        toolbarFadeOutAnimator.start();
                    } else {
                        toolbar
                                .animate()
                                .alpha(0)
                                .setListener(
                                        new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                for (int i = 0; i < toolbar.getChildCount(); i++) {
                                                    toolbar.getChildAt(i).setVisibility(View.GONE);
                                                }
                                            }
                                        })
                                .setDuration(150)
                                .start();
                    }

                    // The mask starts visible at alpha 0 and fades in over 150 ms. The null
                    // listener drops any end listener left by an earlier hide, which would
                    // otherwise set the mask to GONE when this fade ends.
                    searchMask.setVisibility(View.VISIBLE);
                    searchMask.setAlpha(0f);
                    searchMask.animate().alpha(1f).setDuration(150).setListener(null).start();
                }
            };

    private void cancelPendingAnimations() {
        // Only runs not yet started are removed; animators already running keep going.
        if (handler.hasCallbacks(showSearchRunnable)) handler.removeCallbacks(showSearchRunnable);
        if (handler.hasCallbacks(hideSearchRunnable)) handler.removeCallbacks(hideSearchRunnable);
    }

    private void hideSearch() {
        cancelPendingAnimations();
        handler.post(hideSearchRunnable);
    }

    /**
     * Starts the collapse set and brings the title and toolbar back.
     */
    private Runnable hideSearchRunnable =
            new Runnable() {
                @Override
                public void run() {
                    // Set first so that query changes fired while the bar closes are handled as
                    // empty.
                    searchPaused = true;
                    collapseAnimatorSet.start();

                    // The title fades back in after a 100 ms delay, while the collapse is under
                    // way.
                    titleLayout
                            .animate()
                            .alpha(1)
                            .setDuration(100)
                            .setStartDelay(100)
                            .start();

                    if (ConfigState.isEnabled()) {
                        toolbarFadeInAnimator.start();
                    } else {
                        toolbar
                                .animate()
                                .alpha(1)
                                .setListener(
                                        new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                for (int i = 0; i < toolbar.getChildCount(); i++) {
                                                    toolbar.getChildAt(i).setVisibility(View.VISIBLE);
                                                }
                                            }
                                        })
                                .setDuration(150)
                                .start();
                    }

                    // With an empty result shown, hide it and the mask at once; otherwise fade the
                    // mask out.
                    if (emptyContainer != null && emptyContainer.getVisibility() == View.VISIBLE) {
                        emptyContainer.setVisibility(View.GONE);
                        searchMask.setVisibility(View.GONE);
                        searchMask.setAlpha(0f);
                    } else {
                        searchMask
                                .animate()
                                .alpha(0f)
                                .setDuration(150)
                                .setListener(
                                        new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                super.onAnimationEnd(animation);
                                                searchMask.setVisibility(View.GONE);
                                            }
                                        })
                                .start();
                    }
                }
            };

    /* Document Query Listener */
    private SearchView.OnQueryTextListener queryListener =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String query) {
                    // An empty or paused query shows no results. While search is active, the
                    // result list is cleared and the main list and mask come back. The event is
                    // consumed in every case.
                    if (TextUtils.isEmpty(query) || searchPaused) {
                        if (searchActive) {
                            searchResults.clear();
                            documentsAdapter.showSearchResults(searchResults);
                            belowToolbarRecycler.setVisibility(View.VISIBLE);
                            searchMask.setVisibility(View.VISIBLE);
                            resultContainer.setVisibility(View.GONE);
                        }
                        return true;
                    }

                    if (activity instanceof LandingScreen) {
                        ((LandingScreen) activity).setSearching(true);
                    }

                    lastQuery = query;
                    // The query is lower-cased here and each name below, so "PASS" matches "My
                    // Passport".
                    query = query.toLowerCase();


                    searchResults = new ArrayList<>();
                    // Only the data source's current section is searched. A null source, a null
                    // section, or an empty or null document list leaves the results empty, and the
                    // empty view is shown.
                    if (documentSource != null && documentSource.getSection() != null && documentSource
                            .getSection().getDocuments() != null &&
                            !documentSource.getSection().getDocuments()
                                    .isEmpty()) { /* contains results */

                        for (DocumentEntity doc : documentSource.getSection().getDocuments()) {
                            if (doc.getDocumentName().toLowerCase().contains(query)) {
                                searchResults.add(doc);
                            }
                        }
                    }

                    // A non-empty query swaps the main list and the mask for the result container,
                    // whether or not anything matched.
                    belowToolbarRecycler.setVisibility(View.GONE);
                    searchMask.setVisibility(View.GONE);
                    resultContainer.setVisibility(View.VISIBLE);
                    documentsAdapter.showSearchResults(searchResults);
                    if (searchResults.isEmpty()) {
                        documentsRecycler.setVisibility(View.GONE);

                        emptyContainer.setVisibility(View.VISIBLE);
                        Drawable drawable = emptyImage.getDrawable();
                        // The empty image starts its animation only if its drawable is an
                        // AnimatedVectorDrawable.
                        if (drawable instanceof AnimatedVectorDrawable) {
                            ((AnimatedVectorDrawable) drawable).start();
                        }

                    } else {
                        emptyContainer.setVisibility(View.GONE);
                        documentsRecycler.setVisibility(View.VISIBLE);
                        documentsAdapter.notifyDataSetChanged();
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returns false, so submitting the query is left to the search view.
                    return false;
                }
            };

    /* Search Mask on touch */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap on the mask moves the bar to state 0 unless the margin animation is running. Every
        // touch is consumed, so the list underneath receives none.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (searchMarginAnimator != null && searchMarginAnimator.isRunning()) {
                return true;
            }
            searchView.changeStateWithAnimation(0);
        }
        return true;
    }


    /* State 1 is the search being edited, state 0 the normal state */
    @Override
    public void onStateChange(int fromState, int afterState) {
        if (afterState == 1) {
            searchActive = true;
            if (activity instanceof LandingScreen) {
                ((LandingScreen) activity).setSearching(true);
            }
            showSearch();
        } else if (afterState == 0) {
            searchActive = false;
            // Results are hidden right away, before the posted collapse runs.
            if (resultContainer != null) {
                resultContainer.setVisibility(View.GONE);
                belowToolbarRecycler.setVisibility(View.VISIBLE);
            }
            hideSearch();
        }
    }

    /* Changing the search state and triggerring the Mask */
    void changeSearchState(int state) {
        // Only asks the bar to change state; any state-change callback then goes to onStateChange.
        searchView.changeStateWithAnimation(state);
    }

    public void scheduleCloseSearch() {
        // closeSearch runs 500 ms later on the main-looper handler.
        handler.postDelayed(() -> closeSearch(), 500);
    }


    /**
     * Scrolls the main list to the top and leaves search mode. Only if the bar is still in state 1
     * does it move the bar to 0 and queue the collapse. The text, focus and keyboard are cleared
     * in every case.
     */
    private void closeSearch() {
        layoutManager.scrollToPositionWithOffset(0, 0);
        if (activity instanceof LandingScreen) {
            ((LandingScreen) activity).setSearching(false);
        }

        searchActive = false;
        if (resultContainer != null) {
            resultContainer.setVisibility(View.GONE);
            belowToolbarRecycler.setVisibility(View.VISIBLE);
        }

        if (searchView.getSearchState() == 1) {
            changeSearchState(0);
            hideSearch();
        }
        // If there was text, clearing it sends an empty query to the listener. searchActive is
        // already false by then, so nothing more changes.
        searchView.getSearchView().getSearchAutoComplete().setText("");
        searchView.getSearchView().clearFocus();
        searchView.openSoftInput(false);
        headScaleBehavior.resetScrollThreshold();
    }


    public void openKeyboard() {
        searchView.openSoftInput(true);
    }

    @Override
    public boolean onClickCancel() {
        // Leaves search mode and resets the header's scroll threshold, then returns false to the
        // search view.
        if (activity instanceof LandingScreen) {
            ((LandingScreen) activity).setSearching(false);
        }
        headScaleBehavior.resetScrollThreshold();
        return false;
    }

    /**
     * Runs the last non-empty query again against the current section data. It does nothing if no
     * query has been typed yet.
     */
    public void reapplyQuery() {
        if (searchView != null && queryListener != null && !TextUtils.isEmpty(lastQuery)) {
            queryListener.onQueryTextChange(lastQuery);
        }
    }

    /**
     * The visible subtitle is subtitleView. The toolbar gets the same text, drawn fully
     * transparent.
     */
    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
        if (toolbar != null) {
            toolbar.setSubtitle(subtitle);
            toolbar.setSubtitleTextColor(Color.argb(0, 0, 0, 0));
        }
    }
}
