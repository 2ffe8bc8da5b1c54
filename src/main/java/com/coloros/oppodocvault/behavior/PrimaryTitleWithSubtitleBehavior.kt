/*
 * Drives a collapsing app-bar title from how far a RecyclerView has scrolled inside a
 * CoordinatorLayout. When a nested scroll starts, it binds anchor views through the base class but
 * does not take the scroll. updateTitleState finds the first visible list child, reads its window
 * Y and turns that distance into four clamped progress values. applyTitleLayout turns those values
 * into toolbar colours, header margins and alpha, the container offset, title weight, size and
 * bounds, and subtitle margins and visibility. resetTitleLayout and setTitleMode call the same
 * method with fixed progress sets, so every layout change passes through it.
 */
package com.coloros.oppodocvault.behavior

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.roundToInt

/**
 * Keeps no fields of its own; every size, range, colour and view comes from BaseTitleBehavior
 * getters.
 */
class PrimaryTitleWithSubtitleBehavior(
    ctx: Context,
    attrs: AttributeSet?
) : BaseTitleBehavior(ctx, attrs) {

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        // The start event is used only to bind anchor views; returning false means this behavior
        // never takes part in the nested scroll.
        bindAnchorViews(child, target)
        return false
    }

    override fun updateTitleState() {
        // Cleared first so an anchor from an earlier pass is not reused when no child is visible
        // now.
        setAnchorView(null)

        val rv = getRecyclerView()
        // The loop picks the first VISIBLE child; if none is found, the RecyclerView itself
        // becomes the anchor.
        if ((rv?.childCount ?: 0) > 0) {
            var i = 0
            val count = getRecyclerView()?.childCount ?: 0
            while (i < count) {
                val v = getRecyclerView()?.getChildAt(i)
                if (v != null && v.visibility == View.VISIBLE) {
                    setAnchorView(getRecyclerView()?.getChildAt(i))
                    break
                }
                i++
            }
        }

        if (getAnchorView() == null) {
            setAnchorView(getRecyclerView())
        }

        // getLocation() is a shared array filled in place; index 1 holds the anchor's Y in the
        // window.
        getAnchorView()?.getLocationInWindow(getLocation())

        // Example: expanded height 300, anchor Y 200 and toolbar offset 40 give y = 60; scrolling
        // up lowers the anchor's Y and so raises y.
        val y = (getExpandedHeight() - getLocation()[1] - getToolbarOffset()).toFloat()
        applyTitleLayout(
            toCollapseProgress(y),
            toToolbarProgress(y),
            toSubtitleProgress(y),
            toExpandProgress(y)
        )
    }

    /**
     * 应用标题布局
     *
     * @param collapseProgress  折叠展开进度
     * @param toolbarProgress   标题显示进度
     * @param subtitleProgress  子标题显示进度
     * @param expandProgress    展开进度
     */
    private fun applyTitleLayout(
        collapseProgress: Float,
        toolbarProgress: Float,
        subtitleProgress: Float,
        expandProgress: Float
    ) {
        val centerTitleFlag = isCenterTitle()

        // In centered mode, toolbar texts stay transparent until collapseProgress is exactly 1.0,
        // then show at alpha 255 (title) and 140 (subtitle); otherwise they are always shown.
        if (centerTitleFlag) {
            // Toolbar
            getToolbar()?.setTitleTextColor(
                if (collapseProgress == 1.0f)
                    Color.argb(255, Color.red(getTitleColor()), Color.green(getTitleColor()), Color.blue(getTitleColor()))
                else Color.argb(0, 0, 0, 0)
            )
            getToolbar()?.setSubtitleTextColor(
                if (collapseProgress == 1.0f)
                    Color.argb(140, Color.red(getSubtitleColor()), Color.green(getSubtitleColor()), Color.blue(getSubtitleColor()))
                else Color.argb(0, 0, 0, 0)
            )
        } else {
            getToolbar()?.setTitleTextColor(
                Color.argb(255, Color.red(getTitleColor()), Color.green(getTitleColor()), Color.blue(getTitleColor()))
            )
            getToolbar()?.setSubtitleTextColor(
                Color.argb(140, Color.red(getSubtitleColor()), Color.green(getSubtitleColor()), Color.blue(getSubtitleColor()))
            )
        }

        // Header
        getHeaderView()?.let { hv ->
            getHeaderParams()?.apply {
                // Both margins shrink from getStartMargin() to 0 as subtitleProgress goes from 0
                // to 1; a margin of 24 at progress 0.5 gives 12.
                marginStart = (getStartMargin() * (1 - subtitleProgress)).toInt()
                marginEnd = (getStartMargin() * (1 - subtitleProgress)).toInt()
            }
            hv.alpha = toolbarProgress
            // Assigning the params back applies the changed margins.
            hv.layoutParams = getHeaderParams()
        }

        // TitleContainer
        getTitleContainer()?.let { tc ->
            val lp = tc.layoutParams as AppBarLayout.LayoutParams
            // A negative top margin pulls the container up, fully in non-centered mode and scaled
            // by collapseProgress in centered mode; the subtitle offset is used when the subtitle
            // is enabled.
            lp.topMargin = if (isSubtitleEnabled()) {
                if (!centerTitleFlag) -getSubtitleTopOffset().toInt()
                else (-(getSubtitleTopOffset() * collapseProgress)).toInt()
            } else {
                if (!centerTitleFlag) -getTitleTopOffset().toInt()
                else (-(getTitleTopOffset() * collapseProgress)).toInt()
            }
            tc.layoutParams = lp
        }

        // TitleView
        getTitleView()?.let { title ->
            if (centerTitleFlag) {
                // Integer division snaps the weight change to a step of 50, rounding toward zero.
                // With max 700 and min 400: progress 0.4 gives raw -120, then -100, so weight 600;
                // progress 0.5 gives 550.
                val rawWeight = ((getMinWeight() - getMaxWeight()) * collapseProgress).toInt()
                val weight = getMaxWeight() + rawWeight / 50 * 50
                val tf = FontWeightCache.getTypeface(weight)
                // The typeface is set only when it differs, so frames that land on the same step
                // change nothing.
                if (title.paint.typeface != tf) {
                    title.paint.typeface = tf
                }

                // Size moves linearly from the expanded size at progress 0 to the collapsed size
                // at progress 1.
                val size = (
                    getTitleSizeCollapsed() + (1 - collapseProgress) * (getTitleSizeExpanded() - getTitleSizeCollapsed())
                ).roundToInt()
                if (title.paint.textSize.toInt() != size) {
                    title.paint.textSize = size.toFloat()
                }

                // The large title disappears only at full collapse, the same moment the toolbar
                // title becomes opaque above.
                if (collapseProgress == 1.0f) title.alpha = 0f else title.alpha = 1f

                val lp = title.layoutParams as LinearLayout.LayoutParams
                // Height equals getTitleHeightCollapsed() at progress 0 and
                // getTitleHeightExpanded() at progress 1; width follows the same pattern.
                lp.height = (getTitleHeightCollapsed() - (getTitleHeightCollapsed() - getTitleHeightExpanded()) * collapseProgress).toInt()
                lp.marginStart = if (isSubtitleAligned()) (getSubtitleStartMargin() * collapseProgress).toInt() else 0
                // The bottom margin is zeroed only when the subtitle is enabled; otherwise the
                // existing value is kept.
                lp.bottomMargin = if (isSubtitleEnabled()) 0 else lp.bottomMargin
                lp.width = (getTitleWidthCollapsed() - (getTitleWidthCollapsed() - getTitleWidthExpanded()) * collapseProgress).toInt()
                title.layoutParams = lp
            } else {
                // In non-centered mode the large title is hidden, because the toolbar shows the
                // text at all times.
                title.alpha = 0f
                val lp = title.layoutParams as LinearLayout.LayoutParams
                lp.height = getTitleHeightExpanded()
                lp.bottomMargin = if (isSubtitleEnabled()) 0 else lp.bottomMargin
                title.layoutParams = lp
            }
        }

        // SubtitleView
        getSubtitleView()?.let { sub ->
            if (isSubtitleEnabled()) {
                if (centerTitleFlag) {
                    val lp = sub.layoutParams as LinearLayout.LayoutParams
                    // The bottom margin runs from the collapsed value at progress 0 to the
                    // expanded value at progress 1.
                    lp.bottomMargin = (getSubtitleBottomCollapsed() - (getSubtitleBottomCollapsed() - getSubtitleBottomExpanded()) * collapseProgress).toInt()
                    lp.topMargin = 0
                    sub.layoutParams = lp

                    if (collapseProgress == 1.0f) sub.alpha = 0f else sub.alpha = 1f
                } else {
                    val lp = sub.layoutParams as LinearLayout.LayoutParams
                    lp.bottomMargin = getSubtitleBottomExpanded()
                    lp.topMargin = 0
                    sub.layoutParams = lp
                    sub.alpha = 0f
                }
            }
            // 根据开关隐藏
            sub.visibility = if (isSubtitleEnabled()) View.VISIBLE else View.GONE
        }
    }

    override fun resetTitleLayout() {
        // Progress set (0, 0, 0, 1) gives the resting state: full header margins, transparent
        // header and the large title at full size.
        applyTitleLayout(0f, 0f, 0f, 1f)
    }

    override fun setTitleMode(isCenterTitleMode: Boolean) {
        val currentCenterTitle = isCenterTitle()
        // Centered mode is forced so that applyTitleLayout takes the centered branches; the
        // previous flag is restored afterwards.
        setCenterTitle(true) // 强制使用居中模式渲染
        if (isCenterTitleMode) {
            // Both sets are fully collapsed; the centered one also shows the header with zero
            // margins, while the other hides it with full margins.
            applyTitleLayout(1f, 1f, 1f, 0f)
        } else {
            applyTitleLayout(1f, 0f, 0f, 0f)
        }
        setCenterTitle(currentCenterTitle)
    }

    /**
     * 计算折叠进度
     *
     * @param realOffset 由顶部无头所在位置与Toolbar最大偏移量计算的offset
     * @return [0-1]
     */
    private fun toCollapseProgress(realOffset: Float): Float {
        // The raw ratio is clamped to [0, 1].
        var progress = realOffset / getCollapseRange()
        if (progress > 1.0f) {
            progress = 1.0f
        } else if (progress < 0.0f) {
            progress = 0.0f
        }
        return progress
    }

    /**
     * 计算标题显示进度
     *
     * @param realOffset 由顶部无头所在位置与Toolbar最大偏移量计算的offset
     * @return [0-1]
     */
    private fun toToolbarProgress(realOffset: Float): Float {
        var progress = realOffset / getToolbarRange()
        if (progress > 1.0f) {
            progress = 1.0f
        } else if (progress < 0.0f) {
            progress = 0.0f
        }
        return progress
    }

    /**
     * 计算子标题显示进度
     *
     * @param realOffset 由顶部无头所在位置与Toolbar最大偏移量计算的offset
     * @return [0-1]
     */
    private fun toSubtitleProgress(realOffset: Float): Float {
        // Subtitle progress starts after an offset. With toolbar range 50, subtitle range 40, y =
        // 70 and non-centered mode: (70 - 50) / 40 = 0.5.
        var progress =
            if (isCenterTitle()) (realOffset - getSubtitleRange()) / getSubtitleRange()
            else (realOffset - getToolbarRange()) / getSubtitleRange()
        if (progress > 1.0f) {
            progress = 1.0f
        } else if (progress < 0.0f) {
            progress = 0.0f
        }
        return progress
    }

    /**
     * 展开进度
     *
     * @param realOffset 由顶部无头所在位置与Toolbar最大偏移量计算的offset
     * @return [0-1]
     */
    private fun toExpandProgress(realOffset: Float): Float {
        // Without a subtitle, expand progress is always 0.
        if (!isSubtitleEnabled()) return 0.0f
        val progress = realOffset / (getToolbarRange() + getSubtitleRange())
        // Inside the range the value is inverted. With ranges 50 and 40 and y = 45: progress 0.5,
        // returned value 0.5; with y = 18: progress 0.2, returned value 0.8.
        return when {
            progress > 1.0f -> 1.0f
            progress < 0.0f -> 0.0f
            else -> 1.0f - progress
        }
    }
}
