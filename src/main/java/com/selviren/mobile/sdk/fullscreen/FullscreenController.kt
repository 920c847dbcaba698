/*
 * Shows a separately registered web view in its own dialog. The web view is looked up once in
 * WebViewRegistry at construction and held here, and the load calls put content into it. show
 * builds a fresh dialog around the web view from OverlayOptions, applies insets and modality, and
 * slides it into place. Insets, modality and the reported height are remembered, so later calls
 * and the next show reuse them; hide only dismisses.
 */
package com.selviren.mobile.sdk.fullscreen

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.di.logFailure
import com.selviren.mobile.sdk.core.webview.WebViewRegistry
import com.selviren.mobile.sdk.events.ErrorKeys
import com.selviren.mobile.sdk.util.ComponentDelegate
import kotlin.math.roundToInt

/**
 * The separate fullscreen: a dialog hosting the web view registered under [webViewId], laid out
 * by the [OverlayOptions] it is shown with.
 */
internal class FullscreenController(parentComponent: SdkComponent?, val webViewId: Int) : SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    /**
     * Held strongly here, as the registry's wrapper holds the web view only weakly.
     */
    private val webView: WebView? = WebViewRegistry.getInstance().getWrapper(webViewId)?.webView

    private var dialog: Dialog? = null

    /**
     * Height of the web view in CSS pixels, as the page last reported it; null until reported.
     */
    private var webViewHeight: Float? = null

    /**
     * Zero on every side until setContentInsets is called.
     */
    private var contentInsets = Rect()

    /**
     * Modal by default, so touches outside the dialog are not passed on.
     */
    private var isModal = true

    /**
     * False before the first show and after hide.
     */
    val isShowing: Boolean
        get() = dialog?.isShowing == true

    /**
     * True once the web view's current page has finished loading.
     */
    val isLoaded: Boolean
        get() = WebViewRegistry.getInstance().getWrapper(webViewId)?.isPageFinished == true

    fun loadUrl(url: String) {
        try {
            // A missing web view throws from checkNotNull and, like any loading error, is only
            // logged.
            checkNotNull(webView) { "Missing separate fullscreen web view" }.loadUrl(url)
        } catch (e: Throwable) {
            logFailure(ErrorKeys.FAILED_TO_LOAD_SEPARATE_FULLSCREEN_URL, "Failed to load url, exception: ${e.message}")
        }
    }

    fun loadHtml(html: String, baseUrl: String) {
        try {
            // The html is loaded as UTF-8 text/html under baseUrl, with no history URL.
            checkNotNull(webView) { "Missing separate fullscreen web view" }
                .loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
        } catch (e: Throwable) {
            logFailure(ErrorKeys.FAILED_TO_LOAD_SEPARATE_FULLSCREEN_HTML, "Failed to load html, exception: ${e.message}")
        }
    }

    /**
     * Shows the dialog from [context]; the web view slides in from its placement's edge.
     *
     * @return true when the dialog is shown.
     */
    fun show(context: Context, options: OverlayOptions): Boolean {
        if (webView == null) {
            logFailure(ErrorKeys.FAILED_TO_CREATE_FULLSCREEN_DIALOG, "Missing separate fullscreen web view")
            return false
        }
        val dialog = try {
            // Building the dialog takes the web view out of any parent it has, including an
            // earlier dialog's root.
            createDialog(context, webView, options)
        } catch (e: Throwable) {
            logFailure(ErrorKeys.FAILED_TO_CREATE_FULLSCREEN_DIALOG, "Failed to create dialog, exception: ${e.message}")
            return false
        }
        return try {
            dialog.show()
            // The dialog is stored before applyInsets, which does nothing without one.
            this.dialog = dialog
            applyInsets()
            // A Bottom placement starts offset by minus HIDDEN_OFFSET and every other placement by
            // plus HIDDEN_OFFSET; both animate to 0 over ANIMATION_DURATION_MS.
            webView.translationY =
                if (options.placement == OverlayPosition.Bottom.value) -OverlayConstants.HIDDEN_OFFSET
                else OverlayConstants.HIDDEN_OFFSET
            webView.animate().translationY(0f).setDuration(OverlayConstants.ANIMATION_DURATION_MS).start()
            true
        } catch (e: Throwable) {
            logFailure(ErrorKeys.FAILED_TO_SHOW_DIALOG, "Failed to show dialog, exception: ${e.message}")
            false
        }
    }

    /**
     * Dismisses the dialog; the web view stays registered for the next [show].
     */
    fun hide() {
        // The dialog reference stays, so isShowing turns false and the web view stays in its root
        // until the next show takes it out.
        dialog?.dismiss()
    }

    /**
     * Pads the dialog's content by the insets; a dialog that is not [isModal] lets touches outside
     * its window through.
     */
    fun setContentInsets(left: Int, top: Int, right: Int, bottom: Int, isModal: Boolean) {
        // Stored so the next show applies them too; with no dialog yet, nothing else happens now.
        contentInsets = Rect(left, top, right, bottom)
        this.isModal = isModal
        applyInsets()
    }

    /**
     * Sets the web view's [height] in CSS pixels; a full placement keeps filling the dialog.
     */
    fun setWebViewHeight(height: Float) {
        // Stored first, so a later show without initialHeight uses it even when no layout can
        // change now.
        webViewHeight = height
        val webView = webView ?: return
        // With params of any other type, only the stored height changes.
        val params = webView.layoutParams as? FrameLayout.LayoutParams ?: return
        // A full placement keeps MATCH_PARENT; fixed or WRAP_CONTENT heights are replaced, so 200
        // at density 3 becomes 600 pixels.
        if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = toPixels(webView, height)
            webView.layoutParams = params
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun createDialog(context: Context, webView: WebView, options: OverlayOptions): Dialog {
        (webView.parent as? ViewGroup)?.removeView(webView)
        val root = FrameLayout(context).apply {
            setBackgroundColor(
                if (options.background == BackgroundStyle.Transparent.value) Color.TRANSPARENT else DARKEN_COLOR
            )
        }
        // An initialHeight from the options wins over the last reported height; with neither, Top
        // and Bottom wrap their content.
        val height = options.initialHeight ?: webViewHeight
        // Top and Bottom span the full width, pinned to their edge; any other placement, null
        // included, fills the dialog.
        val params = when (options.placement) {
            OverlayPosition.Top.value, OverlayPosition.Bottom.value -> FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height?.let { toPixels(webView, it) } ?: ViewGroup.LayoutParams.WRAP_CONTENT,
                if (options.placement == OverlayPosition.Top.value) Gravity.TOP else Gravity.BOTTOM
            )
            else -> FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        root.addView(webView, params)
        // Swallowing moves stops scrolling; taps still reach the page.
        webView.setOnTouchListener { _, event -> options.canScroll == false && event.action == MotionEvent.ACTION_MOVE }
        // Cancelable unless canDismiss is exactly false, so a null option allows dismissing.
        return Dialog(context, android.R.style.Theme_Translucent_NoTitleBar).apply {
            setContentView(root)
            setCancelable(options.canDismiss != false)
        }
    }

    private fun applyInsets() {
        // Insets pad the web view's parent, the dialog root, rather than the web view itself.
        val dialog = dialog ?: return
        (webView?.parent as? View)?.setPadding(
            contentInsets.left, contentInsets.top, contentInsets.right, contentInsets.bottom
        )
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog's window go to the windows behind
        // it; the flag is cleared for a modal dialog.
        if (isModal) {
            dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        } else {
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
        }
    }

    /**
     * CSS pixels times the display density, rounded to whole pixels.
     */
    private fun toPixels(view: View, cssPixels: Float): Int =
        (cssPixels * view.resources.displayMetrics.density).roundToInt()

    companion object {
        /**
         * Background of the "darken" style: half-transparent black.
         */
        private val DARKEN_COLOR = Color.argb(128, 0, 0, 0)
    }
}
