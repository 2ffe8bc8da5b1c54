/*
 * Makes an Activity's status bar transparent and lets content draw behind it. Then, only for some
 * values returned by the mode check, it sets or clears the light status-bar and navigation-bar
 * flags on the decor view.
 */
package com.coloros.oppodocvault.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 状态栏相关工具
 *
 */
object StatusBarUtils {
    /**
     * 设置透明状态栏
     *
     * @param mActivity Activity
     */
    @JvmStatic
    fun setTransparentStatusBar(mActivity: Activity) {
        val window = mActivity.window
        val decorView = window.decorView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This assignment replaces all earlier flags, so on these versions the read below
            // starts from only the layout-fullscreen flag.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        var ui = decorView.systemUiVisibility
        val mode = com.coui.appcompat.o.b.a()
        // Only a mode of 0 or 6 and above changes the bar flags. Any value from 1 to 5 ends after
        // the transparent setup.
        if (mode >= 6 || mode == 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // When this check is true, both light flags are cleared. Otherwise one light flag is
            // added, chosen by API level.
            ui = if (com.coui.appcompat.c.a_2.a(mActivity)) {
                ui and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ui or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    ui or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                }
            }
            decorView.systemUiVisibility = ui
        }
    }
}
