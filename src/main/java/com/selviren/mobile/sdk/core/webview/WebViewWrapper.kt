/*
 * Tracks a bridged web view without keeping it alive, together with its ownership and the load
 * state that the page callbacks record.
 */
package com.selviren.mobile.sdk.core.webview

import android.webkit.WebView
import java.lang.ref.WeakReference

/**
 * A web view attached to the web view bridge. The view is held only weakly; the page callbacks
 * record its load state.
 */
internal class WebViewWrapper(webView: WebView?, val ownership: WebViewOwnership) {

    private val webViewReference = WeakReference(webView)

    /**
     * The wrapped web view, or null once it has been collected.
     */
    val webView: WebView?
        get() = webViewReference.get()

    /**
     * Set when the web view is torn down; it is not used again.
     */
    var isDestroyed = false

    /**
     * True from the start of a load until its page has finished.
     */
    var isLoading = false
        /**
         * Only the callbacks below change the load flags; callers can read them but not set them.
         */
        private set

    /**
     * True once the current page has finished loading.
     */
    var isPageFinished = false
        private set

    /**
     * A new page has started; the previous one is no longer finished.
     */
    fun onPageStarted() {
        // isLoading is left as it is here; onLoadingStarted sets it, and only onPageFinished
        // clears it.
        isPageFinished = false
    }

    /**
     * Loading of the new page has started.
     */
    fun onLoadingStarted() {
        isLoading = true
    }

    /**
     * The page has finished loading.
     */
    fun onPageFinished() {
        isLoading = false
        isPageFinished = true
    }
}
