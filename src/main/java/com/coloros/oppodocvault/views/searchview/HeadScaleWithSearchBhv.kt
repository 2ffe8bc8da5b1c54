/*
 * Attached to an AppBarLayout, this behavior shrinks and fades a header holding a search field and
 * a title as the list under it scrolls. On the first vertical nested scroll where the app bar
 * fits, handleNestedScroll finds the toolbar, search, hint, icon and title views and the list. It
 * derives window-y thresholds from the app bar height and dimens, then registers scroll listeners.
 * Each scroll runs updateScrollProgress, which maps one child's window y through those thresholds
 * into sizes, paddings, alphas and colors. When scrolling stops partway through the header, a
 * rebound spring scrolls the list onward to a threshold. scrollThreshold doubles as the set-up
 * flag, and only resetScrollThreshold clears it.
 */
package com.coloros.oppodocvault.views.searchview

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringSystem
import com.coloros.oppodocvault.R
import com.coloros.oppodocvault.utils.CommonUtils
import com.coloros.oppodocvault.utils.ConfigState
import com.coui.appcompat.c.a_2
import com.coui.appcompat.searchview.COUISearchViewAnimate
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * The CoordinatorLayout creates this behavior with the context and attributes of the view that
 * declares it; the constructor only loads resources, and all view lookups wait for the first
 * matching nested scroll.
 */
class HeadScaleWithSearchBhv(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<View>(context, attrs) {
    /**
     * Last integer spring value already turned into scrollBy calls; the snap code zeroes it before
     * each new spring run.
     */
    private var lastScrollY = 0
    /**
     * Zero until handleNestedScroll sets it to the app bar's measured height plus the list top
     * padding; while positive, the set-up block does not run again.
     */
    private var scrollThreshold = 0
    private var minSearchHeight = 0
    /**
     * Collapse fraction of the search field: 0 while the reference child sits at or below
     * scrollThreshold, 1 once it is above searchStart.
     */
    private var searchScale = 0f

    private var standardScrollHeight = 0

    private var titleAlpha = 0f

    /**
     * Window y at which the toolbar title starts to become visible: toolbarStart plus a dimen
     * offset.
     */
    private var toolbarTitleAlphaStart = 0

    /**
     * scrollThreshold minus standardScrollHeight, the top end of the header scroll range.
     */
    private var toolbarStart = 0

    private lateinit var resources: Resources
    private var context: Context? = null

    // >>> Variables updated by #updateScrollProgress in realtime.
    private var scrollOffset = 0
    private var titleLayoutScale = 0f
    private var titleLayoutAlpha = 0f
    // <<<

    private val location = IntArray(2)

    /**
     * These view references stay null until handleNestedScroll has run once.
     */
    private var recyclerView: COUIRecyclerView? = null
    private var scrollTargetView: View? = null
    private var appBarLayout: AppBarLayout? = null
    private var toolbar: COUIToolbar? = null
    private var titleLayout: LinearLayout? = null
    private var searchView: COUISearchViewAnimate? = null

    private val springSystem = SpringSystem.create()
    private val spring = springSystem.createSpring()
    private var springListener: SpringUpdateListener? = null

    /**
     * Turns spring motion into list scrolling; registered on the spring during set-up.
     */
    private inner class SpringUpdateListener : SimpleSpringListener() {
        override fun onSpringUpdate(spring: Spring) {
            // Scrolls the list by the change in spring.getCurrentValue() since the last callback, then stores it
            // in lastScrollY, so each update applies only the increment and not the running total.
            if (lastScrollY != this@HeadScaleWithSearchBhv.spring.getEndValue().toInt()) {
                // Example: lastScrollY -10 and current value -30.4 scroll the list by -20, and
                // lastScrollY becomes -30.
                recyclerView?.scrollBy(0, (spring.getCurrentValue() - lastScrollY).toInt())
            } else {
                // Once the truncated last value equals the truncated end value, the spring is
                // forced to rest so it stops calling back.
                this@HeadScaleWithSearchBhv.spring.setAtRest()
            }
            lastScrollY = spring.getCurrentValue().toInt()
        }
    }

    companion object {
        /**
         * Caps the hint text alpha at 30 percent: at hintAlpha 0 the text alpha is (0.3 *
         * 255).toInt() = 76.
         */
        private const val hintAlphaProportion = 0.3f
    }


    //search栏的层叠高度
    private var searchAlphaRange = 0
    /**
     * Set to scrollThreshold minus searchAlphaRange; below this y the hint and icon are fully
     * hidden.
     */
    private var hintAlphaStart = 0
    /**
     * Midpoint of the standard scroll height; the title fade and the search side padding start
     * above this y.
     */
    private var halfScrollPoint = 0

    // 用来确定背景透明渐变的scroll区间: searchScale, scrollOffset, scrollDistance
    private var scrollDistance = 0

    //标题渐隐的层叠高度
    private var layoutStartY = 0
    /**
     * scrollThreshold minus a dimen; at and above this y the title is collapsed and the snap
     * stops.
     */
    private var titleMarginStart = 0
    /**
     * Span from layoutStartY down to titleMarginStart, used to divide the title collapse offset.
     */
    private var layoutRange = 0

    //浮窗渐隐起始高度
    private var searchStart = 0
    /**
     * scrollThreshold minus another dimen; it bounds the title fade range and the toolbar alpha
     * range.
     */
    private var searchWidthRange = 0
    /**
     * Width of the title fade range; the fade offset is capped at this value before division.
     */
    private var titleFadeRange = 0
    /**
     * Divisor for the toolbar title alpha; values above 1 are clamped later.
     */
    private var toolbarAlphaRange = 0
    private var transparentColor = 0
    private var primaryColor = 0
    private var hintColor = 0
    private var hintAlpha = 0f


    private var searchLayoutParams: LinearLayout.LayoutParams? = null
    private var titleLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * Height captured at set-up; updateSearchLayout shrinks from it toward densityPx.
     */
    private var searchHeight = 0
    private var paddingStart = 0

    private var hintHeight = 0
    /**
     * One dp truncated to whole pixels, e.g. density 2.75 gives 2; this is the smallest height the
     * search field and hint reach.
     */
    private var densityPx = 0
    /**
     * When false, the scroll listeners skip updateScrollProgress and the idle snap.
     */
    private var scaleEnabled: Boolean = true

    /**
     * Title top padding captured at set-up, then scaled down as the title collapses.
     */
    private var titlePaddingTop = 0

    private var searchIcon: ImageView? = null
    private var hintLayout: ViewGroup? = null
    private var hintLayoutParams: ViewGroup.LayoutParams? = null
    private var hintBackground: Drawable? = null
    private var hintView: TextView? = null

    /**
     * Loads dimens and colors in the constructor so they are ready before the first scroll.
     */
    init {
        init(context)
    }

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        // The child is cast to AppBarLayout, so this throws if the behavior sits on another view
        // type; since handleNestedScroll always returns false, the nested scroll is never claimed.
        return handleNestedScroll(
            coordinatorLayout,
            child as AppBarLayout,
            directTargetChild,
            target,
            nestedScrollAxes,
            type
        )
    }

    private fun init(context: Context) {
        resources = context.resources

        this.context = context
        minSearchHeight = resources.getDimensionPixelOffset(R.dimen.search_height_range_min_height)

        // search文字淡化的区间起始点
        searchAlphaRange = resources.getDimensionPixelOffset(R.dimen.search_alpha_range_min_count_height)
        standardScrollHeight = resources.getDimensionPixelOffset(R.dimen.standard_scroll_height)

        transparentColor = context.resources.getColor(R.color.coui_transparence)
        // Theme colors fall back to 0 when the attribute is missing.
        primaryColor = CommonUtils.getThemeColor(this.context, R.attr.couiColorPrimaryNeutral, 0)
        hintColor = CommonUtils.getThemeColor(this.context, R.attr.couiColorHintNeutral, 0)
        densityPx = (1.0f * resources.displayMetrics.density).toInt()

        // Created once; handleNestedScroll adds it to the spring.
        springListener = SpringUpdateListener()
    }

    /**
     * Set-up needs a vertical axis, the coordinator's height minus the scrolling child's height to
     * be at most the app bar's height, and a threshold not yet computed; it returns false in every
     * case.
     */
    fun handleNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        if (nestedScrollAxes and ViewCompat.SCROLL_AXIS_VERTICAL != 0
            && coordinatorLayout.height - directTargetChild.height <= child.height
            && scrollThreshold <= 0
        ) {
            this.context = coordinatorLayout.context
            appBarLayout = child
            toolbar = child.findViewById(R.id.toolbar)
            searchView = appBarLayout?.findViewById(R.id.searchView)
            // Non-null assertions throw if the search view or hint view is missing from the app
            // bar.
            paddingStart = searchView!!.paddingStart
            searchLayoutParams = searchView?.layoutParams as LinearLayout.LayoutParams
            // Heights are read now, so a view not yet laid out yields 0.
            searchHeight = searchView!!.height

            hintLayout = searchView?.findViewById(R.id.animated_hint_layout)
            hintLayoutParams = hintLayout?.layoutParams
            hintView = searchView?.findViewById(R.id.animated_hint)
            hintBackground = hintView?.background
            hintHeight = hintView!!.height
            searchIcon = searchView?.findViewById(R.id.animated_search_icon)

            recyclerView = target as COUIRecyclerView

            // Example: measured height 400 and top padding 24 give 424; with standardScrollHeight
            // 200, toolbarStart is 224 and halfScrollPoint is 324.
            scrollThreshold =
                appBarLayout!!.measuredHeight + resources.getDimensionPixelOffset(R.dimen.list_to_ex_top_padding)
            toolbarStart = scrollThreshold - standardScrollHeight
            halfScrollPoint = scrollThreshold - standardScrollHeight / 2
            searchWidthRange =
                scrollThreshold - resources.getDimensionPixelOffset(R.dimen.search_width_range_min_count_height) // 浮窗 search
            titleFadeRange = halfScrollPoint - searchWidthRange

            // Same value as halfScrollPoint; the title collapse starts where the fade logic
            // starts.
            layoutStartY = scrollThreshold - standardScrollHeight / 2
            titleMarginStart =
                scrollThreshold - resources.getDimensionPixelOffset(R.dimen.with_search_title_margin_range_min_height)

            hintAlphaStart = scrollThreshold - searchAlphaRange

            layoutRange = layoutStartY - titleMarginStart

            toolbarTitleAlphaStart =
                toolbarStart + resources.getDimensionPixelOffset(R.dimen.toolbar_title_alpha_range_max_count_height) //toolbar 内容
            toolbarAlphaRange = searchWidthRange - titleMarginStart

            // Example: toolbarStart 224 and minSearchHeight 40 give searchStart 264, so
            // scrollDistance is 160.
            searchStart = toolbarStart + minSearchHeight
            scrollDistance = scrollThreshold - searchStart

            titleLayout = appBarLayout?.findViewById(R.id.toolbar_title_layout)
            titlePaddingTop = titleLayout!!.paddingTop
            titleLayoutParams = titleLayout?.layoutParams

            // The spring is only moved from the idle handler below, so this listener never fires
            // before set-up.
            spring.addListener(springListener)
            // From M on, scroll-change events drive the updates. Below M, onScrolled does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                recyclerView?.setOnScrollChangeListener(object : View.OnScrollChangeListener {
                    override fun onScrollChange(
                        view: View?,
                        scrollX: Int,
                        scrollY: Int,
                        oldScrollX: Int,
                        oldScrollY: Int
                    ) {
                        if (scaleEnabled) {
                            updateScrollProgress()
                        }
                    }
                })
            }
            // addOnScrollListener adds a listener alongside existing ones, while
            // setOnScrollChangeListener above replaces any earlier one.
            recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // The child at index 1 is the snap reference; with fewer than two attached
                        // children nothing happens.
                        if (this@HeadScaleWithSearchBhv.recyclerView?.getChildAt(1) != null && scaleEnabled) {
                            this@HeadScaleWithSearchBhv.recyclerView?.getChildAt(1)?.getLocationInWindow(location)

                            // With threshold 424, a y between 324 and 424 springs back by y - 424
                            // to reopen the header; a y between titleMarginStart and 324 springs
                            // on by y - titleMarginStart to finish the collapse.
                            if (location[1] < scrollThreshold) {
                                if (location[1] > scrollThreshold - standardScrollHeight / 2) {
                                    lastScrollY = 0
                                    // lastScrollY is reset together with spring.setCurrentValue(0.0) so the
                                    // increments in SpringUpdateListener start from zero. The
                                    // target location[1] - scrollThreshold is always negative
                                    // here, because location[1] < scrollThreshold.
                                    spring.setCurrentValue(0.0)
                                    spring.setEndValue(location[1] - scrollThreshold.toDouble())
                                } else {
                                    if (location[1] > titleMarginStart) {
                                        lastScrollY = 0
                                        spring.setCurrentValue(0.0)
                                        val childLocation = IntArray(2)
                                        this@HeadScaleWithSearchBhv.recyclerView?.getChildAt(0)?.getLocationInWindow(childLocation)
                                        spring.setEndValue(location[1] - titleMarginStart.toDouble())
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && scaleEnabled) {
                        updateScrollProgress()
                    }
                }
            })
        }
        return false
    }


    /**
     * The reference is the first visible child of the list, or the list itself if none is visible;
     * its window y drives every stage below.
     */
    private fun updateScrollProgress() {
        scrollTargetView = null
        if (recyclerView is ViewGroup) {
            var parent: ViewGroup = recyclerView as ViewGroup
            if (parent.childCount > 0) {
                for (i in 0 until parent.childCount) {
                    if (parent.getChildAt(i).visibility == View.VISIBLE) {
                        scrollTargetView = parent.getChildAt(i)
                        break
                    }
                }
            }
        }
        if (scrollTargetView == null) {
            scrollTargetView = recyclerView
        }
        val childLocation = IntArray(2)
        scrollTargetView?.getLocationInWindow(childLocation)
        val refLocation = childLocation[1]

        // Example: threshold 424, searchStart 264 and a y of 344 give an offset of 80 and a
        // searchScale of 80 / 160 = 0.5.
        scrollOffset = if (refLocation < searchStart) {
            scrollDistance
        } else if (refLocation > scrollThreshold) {
            0
        } else {
            scrollThreshold - refLocation
        }

        scrollOffset = abs(scrollOffset)

        searchScale = if (refLocation >= searchStart) {
            scrollOffset / scrollDistance.toFloat()
        } else {
            1.0f
        }
        // In the ConfigState branch the search view only fades, reaching alpha 0 at half collapse;
        // otherwise its background and height change instead.
        if (ConfigState.isEnabled()) {
            searchView?.alpha = 1 - 2 * searchScale
        } else {
            updateBackground()
            updateSearchLayout()
        }

        // 从0~1的hint
        if (refLocation >= hintAlphaStart) {
            // Example: searchAlphaRange 60 and an offset of 30 give hintAlpha 0.5.
            hintAlpha = scrollOffset / searchAlphaRange.toFloat()
            updateHintAlpha()
        } else {
            hintAlpha = 1.0f
            updateHintAlpha()
        }
        // scrollOffset is reused for the title collapse, measured from layoutStartY and capped at
        // layoutRange.
        scrollOffset = if (refLocation < titleMarginStart) {
            layoutRange
        } else if (refLocation > layoutStartY) {
            0
        } else {
            layoutStartY - refLocation
        }

        scrollOffset = abs(scrollOffset)

        if (refLocation >= titleMarginStart) {
            // The ConfigState branch shrinks the title's top padding; the other branch pulls it
            // upward with a negative top margin of up to its full height.
            titleLayoutScale = scrollOffset / layoutRange.toFloat()
            if (ConfigState.isEnabled()) {
                titleLayout?.apply {
                    setPadding(titleLayout!!.paddingLeft, (titlePaddingTop * (1.0f - titleLayoutScale)).toInt() , titleLayout!!.paddingRight, titleLayout!!.paddingBottom)
                }
            }else{
                (titleLayoutParams as LinearLayout.LayoutParams?)?.let { it.topMargin = (-titleLayout!!.height * titleLayoutScale).toInt() }
            }

        } else {
            titleLayoutScale = 1.0f
            if (ConfigState.isEnabled()) {
                titleLayout?.apply {
                    setPadding(titleLayout!!.paddingLeft, 0 , titleLayout!!.paddingRight, titleLayout!!.paddingBottom)
                }
            }else{
                (titleLayoutParams as LinearLayout.LayoutParams?)?.let { it.topMargin = (-titleLayout!!.height * titleLayoutScale).toInt() }
            }

        }

        // 标题渐隐与搜索框内边距
        if (refLocation > halfScrollPoint) {
            // Below halfScrollPoint the title stays opaque and the search keeps its original side
            // padding.
            titleLayoutAlpha = 0.0f
            titleLayout?.alpha = 1.0f
            searchView?.apply {
                setPaddingRelative(
                    this@HeadScaleWithSearchBhv.paddingStart,
                    searchView!!.paddingTop,
                    this@HeadScaleWithSearchBhv.paddingStart,
                    searchView!!.paddingBottom
                )
            }
        } else {
            // The offset is capped at titleFadeRange, so the fade reaches 1 and the side padding
            // reaches 0 together.
            titleLayoutAlpha =
                scrollOffset.coerceAtMost(titleFadeRange).toFloat() / titleFadeRange.toFloat()
            titleLayout?.alpha = 1.0f - titleLayoutAlpha
            searchView?.apply {
                setPaddingRelative(
                    (this@HeadScaleWithSearchBhv.paddingStart * (1.0f - titleLayoutAlpha)).toInt(),
                    searchView!!.paddingTop,
                    (this@HeadScaleWithSearchBhv.paddingStart * (1.0f - titleLayoutAlpha)).toInt(),
                    searchView!!.paddingBottom
                )
            }
        }

        // Toolbar 标题浮现
        if (refLocation > toolbarTitleAlphaStart) {
            titleAlpha = 0.0f
            toolbar?.setTitleTextColor(transparentColor)
            toolbar?.setSubtitleTextColor(transparentColor)
        } else {
            // Removes the dimen gap between toolbarStart and toolbarTitleAlphaStart so the toolbar
            // title alpha counts from its own start.
            scrollOffset -= toolbarTitleAlphaStart - toolbarStart
            titleAlpha = scrollOffset.toFloat() / toolbarAlphaRange.toFloat()
            // Clamped because the remaining offset can be negative or larger than
            // toolbarAlphaRange.
            titleAlpha = titleAlpha.coerceIn(0.0f, 1.0f)
            toolbar?.setTitleTextColor(
                Color.argb(
                    (255 * titleAlpha).toInt(),
                    Color.red(primaryColor),
                    Color.green(primaryColor),
                    Color.blue(primaryColor)
                )
            )
            toolbar?.setSubtitleTextColor(
                Color.argb(
                    (255 * titleAlpha).toInt(),
                    Color.red(primaryColor),
                    Color.green(primaryColor),
                    Color.blue(primaryColor)
                )
            )
        }
    }

    /**
     * hintAlpha 0 gives text alpha 76 and icon alpha 1; hintAlpha 1 hides both.
     */
    private fun updateHintAlpha() {
        hintView?.apply {
            this.setTextColor(
                Color.argb(
                    (hintAlphaProportion * (1 - hintAlpha) * 255).toInt(),
                    Color.red(hintColor),
                    Color.green(hintColor),
                    Color.blue(hintColor)
                )
            )
        }
        searchIcon?.apply {
            this.alpha = 1 - hintAlpha
        }
    }

    private fun updateSearchLayout() {
        // Example: densityPx 2, searchHeight 100 and searchScale 0.5 give 2 + 98 * 0.5 = 51.
        searchLayoutParams?.let { it.height = (densityPx + (searchHeight - densityPx) * (1 - searchScale)).toInt() }
        hintLayoutParams?.let { it.height = (densityPx + (hintHeight - densityPx) * (1 - searchScale)).toInt() }
        // Setting the params again makes the view request a new layout, so the changed heights
        // take effect.
        searchView?.layoutParams = searchLayoutParams
    }

    /**
     * Only a GradientDrawable hint background is recolored: white with an alpha from 38 at
     * searchScale 0 to 51 at 1.
     */
    private fun updateBackground() {
        if (a_2.a(context)) {
            if (hintBackground is GradientDrawable) {
                (hintBackground as GradientDrawable).setColor(
                    Color.argb((38 + 13 * searchScale).toInt(), 255, 255, 255)
                )
            }
        }
    }


    /**
     * Gates the scroll-driven updates and the idle snap; set-up and spring motion already under
     * way are not affected.
     */
    fun setScaleEnable(enable: Boolean) {
        scaleEnabled = enable
    }

    /**
     * Zeroing the threshold lets the next matching nested scroll run set-up again and register its
     * listeners again.
     */
    fun resetScrollThreshold() {
        scrollThreshold = 0
    }
}
