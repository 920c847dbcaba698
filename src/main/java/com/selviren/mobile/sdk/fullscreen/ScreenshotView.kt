/*
 * Shows a still copy of another view: a bitmap of the view's size is made on the IO dispatcher,
 * then drawn and displayed on the main dispatcher.
 */
package com.selviren.mobile.sdk.fullscreen

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.selviren.mobile.sdk.component.CoroutineDispatchers
import com.selviren.mobile.sdk.logging.logError
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ScreenshotView(context: Context) : AppCompatImageView(context) {
    init {
        scaleType = ImageView.ScaleType.FIT_START
        setBackgroundColor(Color.WHITE)
    }

    fun showScreenshot(view: View?) {
        // A null source clears any earlier screenshot instead of leaving it shown.
        if (view == null) {
            setImageBitmap(null)
            return
        }

        GlobalScope.launch(CoroutineDispatchers.IO) {
            try {
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)

                // Drawing the view and setting the image are UI work, so they move to the main
                // dispatcher.
                launch(CoroutineDispatchers.Main) {
                    view.draw(canvas)
                    setImageBitmap(bitmap)
                    scrollY = view.scrollY
                }
            } catch (e: Throwable) {
                // A zero width or height makes createBitmap throw, which lands here.
                logError(this, "Failed to create and draw screenshot, exception: ${e.message}")
            }
        }
    }
}
