package com.selviren.mobile.sdk.ui.shape

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF

/**
 * setSize must run before draw or before any cornerRadius assignment, because rectF is lateinit
 * and updatePath reads it. The constructor value does not go through the setter, so construction
 * alone is fine.
 */
internal class RoundedClipper(
    cornerRadius: Float = 0f,
    fillColor: Int = Color.TRANSPARENT,
    strokeColor: Int = Color.TRANSPARENT,
    strokeWidth: Float = 0f,
) {

    /**
     * This one Path is reused; updatePath resets it before adding the new shape.
     */
    private val path = Path()

    /**
     * The corner radius of the path, when it's updated, the internal path will also be updated.
     */
    var cornerRadius: Float = cornerRadius
        set(value) {
            // Assigning here before setSize throws, since updatePath needs rectF.
            field = value
            updatePath()
        }

    private lateinit var rectF: RectF

    /**
     * A transparent fill allocates no Paint, so no fill is drawn.
     */
    private var fillPaint: Paint? = when (fillColor) {
        Color.TRANSPARENT -> null
        else -> Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            color = fillColor
        }
    }

    private var strokePaint: Paint? = when {
        // A width of zero or less disables the stroke whatever strokeColor is. The stroke is
        // centred on the rect edge, so the clip hides its outer half.
        strokeWidth <= 0f -> null
        else -> Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            color = strokeColor
            this.strokeWidth = strokeWidth
        }
    }

    /**
     * Scale the path accordingly with the immutable rect and the corner radius.
     */
    private fun updatePath() {
        path.reset()
        path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW)
        path.close()
    }

    /**
     * Draw the underlay (or the overlay) of the rounded path.
     * @param canvas The canvas instance where the rounded path's underlay and/or overlay will be drawn on it.
     */
    fun draw(canvas: Canvas, isFront: Boolean = false, drawFunction: (Canvas) -> Unit) {
        // The clip is pushed onto a saved state and popped at the end, so it does not leak into
        // later drawing on the same canvas.
        val saveCount = canvas.save()
        canvas.clipPath(path)

        // With isFront, the content is drawn first and the fill and stroke sit on top of it.
        // Otherwise they form an underlay beneath the content.
        if (isFront) {
            drawFunction(canvas)
        }

        fillPaint?.let { paint -> canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint) }
        strokePaint?.let { paint -> canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint) }

        if (!isFront) {
            drawFunction(canvas)
        }
        canvas.restoreToCount(saveCount)
    }

    /**
     * Set the size of the rounded path, which is used to update the rect for [android.graphics.Path.addRoundRect].
     */
    fun setSize(width: Int, height: Int) {
        rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        updatePath()
    }
}
