/*
 * Supplies the shared state for app-bar behaviours that shrink a large title into the toolbar as a
 * list scrolls. A subclass calls bindAnchorViews first. That call looks up the toolbar, title
 * container, title and subtitle inside the AppBarLayout, measures them once through
 * measureTitleLayout, and moves a single scroll listener onto the current RecyclerView. After
 * that, every list scroll calls updateTitleState, which the subclass implements. It reads from the
 * protected getters here: the measured sizes, the scroll ranges taken from dimension resources,
 * the app bar's own offset, and the anchor view the subclass stores with setAnchorView.
 */
package com.coloros.oppodocvault.behavior

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.coloros.oppodocvault.R
import com.coloros.oppodocvault.utils.CommonUtils
import com.google.android.material.appbar.AppBarLayout

/**
 * Base of the app bar behaviours that collapse a large title into the toolbar. Binds the app
 * bar's toolbar, title container, title and subtitle, and the scrolling list whose first visible
 * child is the anchor. Every scroll of the list calls [updateTitleState]; the subclass turns the
 * anchor's offset into progress values over the ranges and sizes below.
 */
abstract class BaseTitleBehavior(ctx: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<AppBarLayout>(ctx, attrs) {

    /**
     * A two-element array created once and handed out by getLocation, so callers can reuse the
     * same instance on every scroll instead of allocating one; whatever one caller writes into it
     * stays there for the next reader.
     */
    private val location = IntArray(2)

    /**
     * The app bar bound last. bindAnchorViews compares against it by identity, so the view lookups
     * and the measuring run once per app bar instance and not on every call.
     */
    private var appBarLayout: AppBarLayout? = null
    /**
     * The list whose scrolls drive updateTitleState. It stays null when the scrolling target is
     * not a RecyclerView, and then no listener is attached anywhere.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Written and read only by subclasses through setAnchorView and getAnchorView; it is null
     * until a subclass sets it.
     */
    private var anchorView: View? = null

    private var toolbar: Toolbar? = null
    private var titleContainer: View? = null
    private var titleView: TextView? = null
    private var subtitleView: View? = null
    /**
     * Margin params of the view returned by getHeaderView. They are null when there is no header
     * view or its params carry no margins, and startMargin then falls back to 0.
     */
    private var headerParams: ViewGroup.MarginLayoutParams? = null

    /**
     * Starts true. Subclasses toggle it and read it through setCenterTitle and isCenterTitle;
     * nothing in this class changes it.
     */
    private var centerTitle = true

    // The subtitle shares the title's colour; the subclass dims it.
    private val titleColor = CommonUtils.getThemeColor(ctx, R.attr.couiColorPrimaryNeutral, 0)

    // Scroll distances, in px.
    private val listTopPadding = ctx.resources.getDimensionPixelOffset(R.dimen.list_to_ex_top_padding)
    /**
     * Dimensions are read once at construction as whole pixels. The two ranges are kept as Float
     * so that a subclass can divide a scroll distance by them and get a fractional progress
     * directly.
     */
    private val collapseRange = ctx.resources.getDimensionPixelOffset(R.dimen.standard_scroll_height).toFloat()
    private val toolbarRange =
        ctx.resources.getDimensionPixelOffset(R.dimen.toolbar_title_alpha_range_max_count_height).toFloat()

    // >>> Measured once, when the app bar is first bound, while it is still fully expanded. The
    // subclass moves each *Collapsed value towards its *Expanded value as the collapse progress
    // goes from 0 to 1, so *Collapsed holds the size at rest and *Expanded the size at full
    // collapse (text sizes excepted: there the names match the states).
    private var startMargin = 0
    /**
     * Set to the title's measured height at bind time; it stays 0 when the title id is not found.
     */
    private var titleTopOffset = 0f
    /**
     * Stays 0 when no subtitle view is found, so a subclass that reads it without checking
     * isSubtitleEnabled gets no offset.
     */
    private var subtitleTopOffset = 0f
    private var titleSizeExpanded = 0f
    private var titleSizeCollapsed = 0f
    /**
     * Heights and widths are pixel sizes taken from the laid-out title view. They read as 0 if the
     * view had not been laid out yet when the app bar was bound.
     */
    private var titleHeightCollapsed = 0
    private var titleHeightExpanded = 0
    private var titleWidthCollapsed = 0
    private var titleWidthExpanded = 0
    /**
     * These three stay 0 when there is no subtitle. subtitleBottomExpanded is always set to 0, so
     * the subtitle's bottom margin runs from its layout value down to 0.
     */
    private var subtitleStartMargin = 0
    private var subtitleBottomCollapsed = 0
    private var subtitleBottomExpanded = 0
    // <<<

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        // Called for every scroll step of the bound list, horizontal ones included. dx and dy are
        // ignored, so updateTitleState has to work from the views' current positions rather than
        // from a delta.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Runs on each callback, so the subclass's layout work happens once per scroll frame.
            updateTitleState()
        }
    }

    /**
     * Lays the title out for the anchor's current position.
     */
    abstract fun updateTitleState()

    /**
     * Restores the fully expanded title layout.
     */
    abstract fun resetTitleLayout()

    /**
     * Shows the title in its collapsed layout.
     *
     * @param isCenterTitleMode whether the title is centred
     */
    abstract fun setTitleMode(isCenterTitleMode: Boolean)

    /**
     * Binds the app bar's views on the first call for [child], and listens to [target]'s scrolls
     * when it is a new list.
     */
    protected fun bindAnchorViews(child: AppBarLayout, target: View) {
        // An identity check, not equals. A different AppBarLayout instance triggers a fresh lookup
        // and remeasure, while repeated calls with the same instance skip both.
        if (appBarLayout !== child) {
            appBarLayout = child
            // Each findViewById returns null when the id is absent from this app bar's layout, and
            // the matching getter then hands out null. A missing subtitle also turns
            // isSubtitleEnabled and isSubtitleAligned to false.
            toolbar = child.findViewById(R.id.toolbar)
            titleContainer = child.findViewById(R.id.toolbar_title_layout)
            titleView = child.findViewById(R.id.title_text_view)
            subtitleView = child.findViewById(R.id.toolbar_subtitle)
            // The safe cast leaves headerParams null instead of throwing when the header's params
            // are not MarginLayoutParams. With the default getHeaderView there is no header at
            // all, so headerParams is null.
            headerParams = getHeaderView()?.layoutParams as? ViewGroup.MarginLayoutParams
            // Measuring right after the lookups captures every size from the views as they are
            // laid out now. A view that has not been laid out yet reports a width and height of 0.
            measureTitleLayout()
        }
        // The old list's listener is removed before the new one is added, so only one list ever
        // drives updateTitleState. A target that is not a RecyclerView leaves recyclerView null,
        // and the next RecyclerView target attaches again.
        if (recyclerView !== target) {
            recyclerView?.removeOnScrollListener(scrollListener)
            recyclerView = target as? RecyclerView
            recyclerView?.addOnScrollListener(scrollListener)
        }
    }

    /**
     * Reads every size the subclass interpolates between. It runs only from bindAnchorViews when
     * the app bar instance changes, so a later change to the text size or the layout is not picked
     * up here.
     */
    private fun measureTitleLayout() {
        // Falls back to 0 when there is no header or its params have no margins.
        startMargin = headerParams?.marginStart ?: 0

        val title = titleView
        if (title != null) {
            // Fills the weight cache the subclass reads through FontWeightCache.getTypeface.
            FontWeightCache.initTypefaces(title)
            // TextView.textSize is in pixels, so every size derived from it below is in pixels
            // too.
            titleSizeExpanded = title.textSize
            // When the toolbar has no matching title view, getToolbarTitleSize returns this same
            // size. The scale below is then 1, and both ends of each height and width pair are
            // equal.
            titleSizeCollapsed = getToolbarTitleSize(titleSizeExpanded)
            // The title's box shrinks with its text, e.g. 90 px at 30 px text becomes 54 px at 18 px.
            val scale = titleSizeCollapsed / titleSizeExpanded
            // The *Collapsed fields keep the measured height and width, and the *Expanded fields
            // hold the scaled ones. toInt() truncates, so a scaled 55.8 px is stored as 55.
            titleHeightCollapsed = title.height
            titleHeightExpanded = (title.height * scale).toInt()
            titleWidthCollapsed = title.width
            titleWidthExpanded = (title.width * scale).toInt()
            // Without a subtitle this single title height is the only top offset set, and
            // subtitleTopOffset stays 0.
            titleTopOffset = title.height.toFloat()
        }

        val subtitle = subtitleView
        if (subtitle != null) {
            // This cast is unchecked. A subtitle whose params are not MarginLayoutParams throws
            // ClassCastException here and stops the measuring.
            val lp = subtitle.layoutParams as ViewGroup.MarginLayoutParams
            subtitleStartMargin = lp.marginStart
            subtitleBottomCollapsed = lp.bottomMargin
            subtitleBottomExpanded = 0
            // With a subtitle the container has to move up by both lines to clear the toolbar.
            subtitleTopOffset = titleTopOffset + subtitle.height
        }
    }

    /**
     * The text size of the toolbar's own title view, or [fallback] while the toolbar shows none.
     */
    private fun getToolbarTitleSize(fallback: Float): Float {
        // Before a toolbar is found this yields the fallback, which makes the collapsed title size
        // equal to the expanded one.
        val bar = toolbar ?: return fallback
        for (i in 0 until bar.childCount) {
            val child = bar.getChildAt(i)
            // Toolbar creates its title TextView itself, so that view is found by comparing each
            // TextView child's text with bar.title. The first match wins, and children that are
            // not TextViews are skipped.
            if (child is TextView && TextUtils.equals(child.text, bar.title)) {
                return child.textSize
            }
        }
        // No TextView child carries the toolbar's title text.
        return fallback
    }

    protected fun setAnchorView(view: View?) {
        anchorView = view
    }

    protected fun getAnchorView(): View? = anchorView

    protected fun getRecyclerView(): RecyclerView? = recyclerView

    /**
     * Returns the shared array itself, not a copy, so a caller's writes are seen by every later
     * caller.
     */
    protected fun getLocation(): IntArray = location

    /**
     * Window y of the anchor while the app bar is fully expanded: the first list row sits below
     * the app bar and the list's top padding.
     */
    protected fun getExpandedHeight(): Int = (appBarLayout?.measuredHeight ?: 0) + listTopPadding

    /**
     * How far the app bar itself has scrolled up (0 while it stays in place), so that only the
     * list's own scroll counts towards the collapse.
     */
    protected fun getToolbarOffset(): Int = -(appBarLayout?.top ?: 0)

    protected fun isCenterTitle(): Boolean = centerTitle

    protected fun setCenterTitle(centerTitle: Boolean) {
        this.centerTitle = centerTitle
    }

    /**
     * Null until bindAnchorViews has run, or when the app bar has no view with the toolbar id.
     */
    protected fun getToolbar(): Toolbar? = toolbar

    protected fun getTitleColor(): Int = titleColor

    protected fun getSubtitleColor(): Int = titleColor

    /**
     * A divider below the toolbar; none of the app's layouts has one, so there is none by default.
     */
    protected open fun getHeaderView(): View? = null

    /**
     * Null unless getHeaderView returned a view with margin params when the app bar was bound.
     */
    protected fun getHeaderParams(): ViewGroup.MarginLayoutParams? = headerParams

    /**
     * 0 when there is no header view.
     */
    protected fun getStartMargin(): Int = startMargin

    protected fun getTitleContainer(): View? = titleContainer

    protected fun getTitleView(): TextView? = titleView

    protected fun getSubtitleView(): View? = subtitleView

    /**
     * True exactly when the subtitle id was found in the bound app bar; false before the first
     * bind.
     */
    protected fun isSubtitleEnabled(): Boolean = subtitleView != null

    /**
     * The title's start moves in line with the subtitle's start as it collapses, when there is a
     * subtitle.
     */
    protected fun isSubtitleAligned(): Boolean = isSubtitleEnabled()

    /**
     * 0 until bound, or when there is no subtitle.
     */
    protected fun getSubtitleStartMargin(): Int = subtitleStartMargin

    /**
     * 0 until bound, and stays 0 when there is no title view.
     */
    protected fun getTitleTopOffset(): Float = titleTopOffset

    protected fun getSubtitleTopOffset(): Float = subtitleTopOffset

    /**
     * The title's font weight goes from 700 at rest down to 400 when collapsed.
     */
    protected fun getMinWeight(): Int = MIN_WEIGHT

    protected fun getMaxWeight(): Int = MAX_WEIGHT

    /**
     * When the toolbar shows a title view, this is that view's text size; otherwise it equals
     * getTitleSizeExpanded.
     */
    protected fun getTitleSizeCollapsed(): Float = titleSizeCollapsed

    protected fun getTitleSizeExpanded(): Float = titleSizeExpanded

    /**
     * The measured pixel height of the large title, or 0 if it was not laid out at bind time.
     */
    protected fun getTitleHeightCollapsed(): Int = titleHeightCollapsed

    protected fun getTitleHeightExpanded(): Int = titleHeightExpanded

    protected fun getTitleWidthCollapsed(): Int = titleWidthCollapsed

    protected fun getTitleWidthExpanded(): Int = titleWidthExpanded

    protected fun getSubtitleBottomCollapsed(): Int = subtitleBottomCollapsed

    protected fun getSubtitleBottomExpanded(): Int = subtitleBottomExpanded

    /**
     * Scroll distance over which the title collapses fully.
     */
    protected fun getCollapseRange(): Float = collapseRange

    /**
     * Scroll distance over which the header fades in.
     */
    protected fun getToolbarRange(): Float = toolbarRange

    /**
     * Scroll distance over which the header widens; the same as the toolbar range.
     */
    protected fun getSubtitleRange(): Float = toolbarRange

    /**
     * Fixed weight bounds handed out by getMinWeight and getMaxWeight. They are constants and are
     * not read from the font in use.
     */
    companion object {
        private const val MIN_WEIGHT = 400
        private const val MAX_WEIGHT = 700
    }
}
