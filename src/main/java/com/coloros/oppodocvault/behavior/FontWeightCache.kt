/*
 * Keeps one process-wide Typeface for each font weight from 350 to 750 in steps of 50.
 * initTypefaces builds them from a TextView: for each weight it sets a 'wght' font variation on
 * the view's paint and derives a NORMAL-style Typeface from the view's typeface. getTypeface then
 * looks a weight up in that shared cache. initTypefaces must run before getTypeface, or every
 * lookup gives null.
 */
package com.coloros.oppodocvault.behavior

import android.graphics.Typeface
import android.widget.TextView

/**
 * 字重缓存对象，用于管理不同字重的字体缓存
 *
 */
object FontWeightCache {
    /**
     * Each slot stays null until initTypefaces fills it and is never reset, so the first TextView
     * passed in decides the cached typefaces.
     */
    private var typeface350: Typeface? = null
    private var typeface400: Typeface? = null
    private var typeface450: Typeface? = null
    private var typeface500: Typeface? = null
    private var typeface550: Typeface? = null
    private var typeface600: Typeface? = null
    private var typeface650: Typeface? = null
    private var typeface700: Typeface? = null
    private var typeface750: Typeface? = null

    /**
     * 初始化缓存字重字体
     *
     * @param textView textView
     */
    fun initTypefaces(textView: TextView) {
        // The null check means a repeated call only fills empty slots and keeps the earlier
        // typefaces. After a first full run, the passed view's paint keeps the last setting,
        // 'wght' 750.
        if (typeface350 == null) {
            textView.paint.setFontVariationSettings("'wght' 350")
            typeface350 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }
        if (typeface400 == null) {
            textView.paint.setFontVariationSettings("'wght' 400")
            typeface400 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }
        if (typeface450 == null) {
            textView.paint.setFontVariationSettings("'wght' 450")
            typeface450 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }
        if (typeface500 == null) {
            textView.paint.setFontVariationSettings("'wght' 500")
            typeface500 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }
        if (typeface550 == null) {
            textView.paint.setFontVariationSettings("'wght' 550")
            typeface550 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }
        if (typeface600 == null) {
            textView.paint.setFontVariationSettings("'wght' 600")
            typeface600 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }
        if (typeface650 == null) {
            textView.paint.setFontVariationSettings("'wght' 650")
            typeface650 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }
        if (typeface700 == null) {
            textView.paint.setFontVariationSettings("'wght' 700")
            typeface700 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }
        if (typeface750 == null) {
            textView.paint.setFontVariationSettings("'wght' 750")
            typeface750 = Typeface.create(textView.typeface, Typeface.NORMAL)
        }
    }

    /**
     * 根据字重获取对应的Typeface(可空)
     *
     * @param weight weight
     * @return Typeface
     */
    fun getTypeface(weight: Int): Typeface? {
        // Only exact multiples of 50 from 350 to 750 match. For example, 420 or 800 falls to else
        // and gives null, as does any listed weight before initTypefaces has run.
        return when (weight) {
            350 -> typeface350
            400 -> typeface400
            450 -> typeface450
            500 -> typeface500
            550 -> typeface550
            600 -> typeface600
            650 -> typeface650
            700 -> typeface700
            750 -> typeface750
            else -> null
        }
    }
}
