/*
 * Gives settings-style fragments a toolbar with a back arrow and a title, and sizes the list's
 * first item to fit under the app bar. onViewCreated finds the toolbar, makes its back arrow
 * finish the host activity, and takes the title from getToolbarTitle. It then puts a spacer the
 * height of the status bar at the top of the app bar. Last, it waits for the list's first layout
 * pass to set the height of the first child. a(...) inflates that list with pointer-down action
 * turned off.
 */
package com.coloros.oppodocvault.views.landingscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppodocvault.R;
import com.coui.appcompat.preference.f;
import com.coui.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;

/** Base fragment * */
public abstract class BaseToolbarFragment extends f {

  /**
   * Kept from onViewCreated because the layout listener reads this field, not the local variable.
   */
  private RecyclerView recyclerView = null;

  /**
   * Holds the toolbar found in the layout, or null when the layout has none.
   */
  private COUIToolbar toolbar = null;

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    final COUIToolbar mToolbar = view.findViewById(R.id.toolbar);
    toolbar = mToolbar;
    // If there is no toolbar, the method returns here, so the app-bar spacer and the header sizing
    // are skipped too.
    if (mToolbar == null) return;

    mToolbar.setNavigationIcon(R.drawable.coui_back_arrow);
    mToolbar.setNavigationContentDescription(R.string.abc_action_bar_up_description);
    // Back navigation finishes the host activity. A fragment with no activity attached gets null
    // here, so the click then does nothing.
    mToolbar.setNavigationOnClickListener(
            v -> {
              final Activity activity = BaseToolbarFragment.this.getActivity();
              if (activity != null) {
                activity.finish();
              }
            });

    mToolbar.setTitle(getToolbarTitle());

    final AppBarLayout appBarLayout = view.findViewById(R.id.appbar_layout);
    if (appBarLayout != null) {
      // Added at index 0 so the spacer sits above the toolbar inside the app bar, with the layout
      // params that createStatusBarSpacer gives it.
      final View appBarStatusBar = createStatusBarSpacer();
      appBarLayout.addView(appBarStatusBar, 0, appBarStatusBar.getLayoutParams());
    }

    final RecyclerView mRecyclerView = e();
    recyclerView = mRecyclerView;
    if (mRecyclerView != null) {
      ViewCompat.setNestedScrollingEnabled(recyclerView, true);
      // The header height comes from the app bar's measured height, which is only known after
      // layout, so sizing waits for a global layout pass.
      recyclerView
              .getViewTreeObserver()
              .addOnGlobalLayoutListener(
                      new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                          final View viewItem = recyclerView.getChildAt(0);
                          // If the list has no child yet, this branch is skipped and the listener
                          // stays registered to try again on the next layout pass.
                          if (viewItem != null) {
                            // The first item is sized to the app bar minus the divider, e.g. 300 -
                            // 2 = 298 px, so list content starts just under the bar; 0 without one.
                            final int headerHeight = appBarLayout == null ? 0 :
                                    appBarLayout.getMeasuredHeight()
                                            - getResources()
                                            .getDimensionPixelSize(R.dimen.toolbar_divider_height);
                            final RecyclerView.LayoutParams rvLayoutParams =
                                    ((RecyclerView.LayoutParams) viewItem.getLayoutParams());
                            rvLayoutParams.height = headerHeight;
                            viewItem.setLayoutParams(rvLayoutParams);

                            // The listener is removed only after the first item has been resized,
                            // so later layout passes don't set its height again.
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                          }
                        }
                      });
    }
  }

  @Override
  public RecyclerView a(
          final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState) {
    // The view is inflated without attaching it to the parent. Pointer-down action is turned off,
    // and the layout manager comes from f().
    final int layoutId = R.layout.coui_preference_percent_recyclerview;
    final COUIRecyclerView recyclerView =
            (COUIRecyclerView) inflater.inflate(layoutId, parent, false);
    recyclerView.setEnablePointerDownAction(false);
    recyclerView.setLayoutManager(f());

    return recyclerView;
  }

  /**
   * Get the display title
   *
   * @return the title
   */
  public abstract String getToolbarTitle();

  /**
   * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
   * there is no such resource, and the height then falls back to 0.
   */
  public static int getStatusBarHeight(final Context context) {
    final int resourceId =
            context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
  }

  /**
   * Builds an empty ImageView that is as wide as its parent and as tall as the status bar. FIT_XY
   * stretches its image to fill those bounds.
   */
  private View createStatusBarSpacer() {
    final ImageView statusBar = new ImageView(getActivity());
    statusBar.setScaleType(ImageView.ScaleType.FIT_XY);

    final ViewGroup.LayoutParams layoutParams =
            new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(statusBar.getContext()));
    statusBar.setLayoutParams(layoutParams);
    return statusBar;
  }
}
