package com.selviren.mobile.sdk.component.controller

import android.content.Context
import com.selviren.mobile.sdk.core.webview.WebViewWrapper
import java.lang.ref.WeakReference
import java.net.URL

/**
 * WebViews are held only through WeakReference, so this holder never keeps one alive and any
 * entry's get() may return null once it is collected. The passed lists are used as-is, not copied.
 */
internal class WebViewHolder(
    primaryOwnedWebView: MutableList<WeakReference<WebViewWrapper>> = ArrayList(),
    primaryUnownedWebViews: MutableList<WeakReference<WebViewWrapper>> = ArrayList(),
    primaryWebView: WeakReference<WebViewWrapper>? = null
) {
    /**
     * List of WebViews owned by the parent component
     */
    var ownedWebViews = primaryOwnedWebView

    /**
     * List of WebViews not owned by the parent component
     */
    var unownedWebViews = primaryUnownedWebViews

    /**
     * Primary WebView to load a URL into
     */
    var primaryWebView: WeakReference<WebViewWrapper>? = primaryWebView

    /**
     * Context of the first owned WebView, if any
     */
    internal fun getOwnedContext(): Context? {
        // Only the first entry is consulted. If it was collected, or it holds no webView,
        // null is returned even when later entries are still alive.
        return if (ownedWebViews.size > 0) {
            ownedWebViews[0].get()?.webView?.context
        } else {
            null
        }
    }

    /**
     * Context of the first unowned WebView, if any
     */
    internal fun getUnownedContext(): Context? {
        return if (unownedWebViews.size > 0) {
            unownedWebViews[0].get()?.webView?.context
        } else {
            null
        }
    }

    /**
     * Check if the parent component has any owned WebViews registered
     * @return true if there are any
     */
    fun hasOwnedWebViews(): Boolean = ownedWebViews.isNotEmpty()

    /**
     * Check if the parent component has any unowned WebViews registered
     * @return true if there are any
     */
    fun hasUnownedWebViews(): Boolean = unownedWebViews.isNotEmpty()

    /**
     * Add an owned webView to the owned list
     * @param webViewWrapper the WebView to be added
     */
    fun addOwnedWebView(webViewWrapper: WebViewWrapper) {
        // Duplicates are not checked, so adding the same wrapper twice stores two references.
        ownedWebViews.add(WeakReference(webViewWrapper))
    }

    /**
     * Add an unowned webView to the unowned list
     * @param webViewWrapper the WebView to be added
     */
    fun addUnownedWebView(webViewWrapper: WebViewWrapper) {
        unownedWebViews.add(WeakReference(webViewWrapper))
    }

    fun loadUrl(url: URL) {
        // This does nothing when no primary WebView is set or it has been collected.
        primaryWebView?.get()?.webView?.loadUrl(url.toString())
    }

    fun loadUrl(url: String) {
        primaryWebView?.get()?.webView?.loadUrl(url)
    }
}
