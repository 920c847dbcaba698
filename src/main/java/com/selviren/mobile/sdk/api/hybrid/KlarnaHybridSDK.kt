/*
 * Forwards every call to one HybridSdkComponent, built when this object is constructed, so web
 * view setup, URL checks and listeners all share that component's state. The component receives
 * this object as its integration, along with the return URL and the endpoint.
 */
package com.selviren.mobile.sdk.api.hybrid

import android.webkit.WebView
import com.selviren.mobile.sdk.api.KlarnaEventListener
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.bridge.HybridSDKAbstraction
import com.selviren.mobile.sdk.hybrid.HybridSdkComponent
import java.lang.ref.WeakReference

/**
 * The hybrid integration: connects the merchant's own web view to the library.
 *
 * @param returnUrl the URL the merchant app is opened with when the user comes back from another app.
 * @param callback gets the fullscreen transitions; the library holds it strongly while this object lives.
 * @param resourceEndpoint the endpoint the library's resources are taken from.
 */
class KlarnaHybridSDK @JvmOverloads constructor(
    returnUrl: String,
    callback: KlarnaHybridSDKCallback,
    resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.DEFAULT,
) : HybridSDKAbstraction {

    /**
     * The callback is passed only inside a WeakReference, so this class keeps no strong reference
     * of its own to it.
     */
    private val hybridSdkComponent =
        HybridSdkComponent(this, returnUrl, WeakReference(callback), resourceEndpoint)

    /**
     * Connects the merchant's [webView] to the library. Call it once, before the first page loads.
     */
    fun setupWebView(webView: WebView) {
        // No state is kept here, so each call, including a repeated one, reaches the component.
        hybridSdkComponent.setupWebView(webView)
    }

    /**
     * Prepares [webView] for a new page. Call it on every page load.
     */
    fun bindWebView(webView: WebView) {
        hybridSdkComponent.bindWebView(webView)
    }

    /**
     * Whether the web view may follow [url]; false for URLs on the config's blacklist.
     */
    fun isUrlAllowed(url: String): Boolean = hybridSdkComponent.isUrlAllowed(url)

    /**
     * Adds a [listener] for the events the web side sends to the merchant.
     */
    fun addEventListener(listener: KlarnaEventListener) {
        hybridSdkComponent.addEventListener(listener)
    }

    /**
     * Removes a [listener] added with [addEventListener].
     */
    fun removeEventListener(listener: KlarnaEventListener) {
        hybridSdkComponent.removeEventListener(listener)
    }
}
