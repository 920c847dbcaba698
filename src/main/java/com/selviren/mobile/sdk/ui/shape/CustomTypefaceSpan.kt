/*
 * Applies a typeface and an optional fixed text size to spanned text, for drawing as well as
 * measuring, so layout and rendering agree. Both overrides route through one shared styling step.
 */
package com.selviren.mobile.sdk.ui.shape

import android.content.Context
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.util.TypedValue

internal class CustomTypefaceSpan(val typeface: Typeface?) : MetricAffectingSpan() {

    private var textSize: Float? = null

    override fun updateDrawState(paint: TextPaint?) {
        applyStyle(paint)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        applyStyle(textPaint)
    }

    private fun applyStyle(paint: TextPaint?) {
        // The paint's current style is kept by passing it to Typeface.create. For example, a bold
        // paint stays bold in the new face, and a paint with no typeface counts as style 0.
        val oldStyle = paint!!.typeface?.style ?: 0
        val tf = Typeface.create(this.typeface, oldStyle)

        // Text size stays unchanged until setTextSize has been called.
        this.textSize?.let {
            paint.textSize = it
        }

        paint.typeface = tf
    }

    fun setTextSize(context: Context, unit: Int, size: Float) {
        // The size is converted to pixels for the given unit, such as sp, using this device's
        // display metrics.
        this.textSize = TypedValue.applyDimension(unit, size, context.resources.displayMetrics)
    }
}
