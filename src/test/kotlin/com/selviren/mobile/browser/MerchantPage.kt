/*
 * Couples a WebSide web view to the hybrid SDK as a merchant page would. Every message the library
 * posts into the page is recorded as parsed JSON in sent and also passed to onSent. The fullscreen
 * callbacks complete at once, and the extension functions reach the internal browser's WebView and
 * drive its navigation for BrowserTest.
 */
package com.selviren.mobile.browser

import android.app.Activity
import android.webkit.WebView
import com.selviren.mobile.hybrid.WebSide
import com.selviren.mobile.sdk.api.OnCompletion
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDK
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDKCallback
import com.selviren.mobile.sdk.core.natives.browser.ui.InternalBrowserActivity
import eu.zalvania.lab.ntmwrapp.mainFrameRequest
import org.json.JSONObject

/**
 * A merchant's web view joined through [KlarnaHybridSDK], with the page's side played by a [WebSide]:
 * [post] sends as the page's script does, [sent] keeps what the library sent into the page with
 * `window.postMessage(...)`, each also handed to [onSent] as it comes.
 */
class MerchantPage(host: Activity, private val onSent: (JSONObject) -> Unit = {}) : KlarnaHybridSDKCallback {
    val sent = mutableListOf<JSONObject>()
    // Scripts that post no message yield null and are skipped; each message is parsed once, added
    // to sent, then passed to onSent.
    private val web = WebSide(host) { script -> WebSide.messageIn(script)?.let { JSONObject(it).also(sent::add).also(onSent) } }
    val webView: WebView = web.webView
    // Only setupWebView is called here, with this page as the callback.
    val sdk = KlarnaHybridSDK("merchant-app://return", this).apply { setupWebView(webView) }

    init {
        // Checkout exists from construction on, so replies to it reach the page as they are sent.
        web.addReceiver("Checkout")
    }

    /** Posts [json] through the bridge's JavaScript interface, then lets the main thread run. */
    fun post(json: String) = web.post(json)

    /** Posts the page receiver Checkout's message [action] to Native, as the page's bridge does. */
    fun postAction(action: String, id: String, params: Map<String, String>) = post(JSONObject(mapOf("type" to "MessagePosted", "message" to
        mapOf("action" to action, "sender" to "Checkout", "receiver" to "Native", "messageId" to id, "params" to params))).toString()
    )

    // Each fullscreen step runs its completion at once, so fullscreen messages never wait on the
    // merchant.
    override fun willShowFullscreenContent(webView: WebView, completion: OnCompletion) = completion.run()
    override fun didShowFullscreenContent(webView: WebView, completion: OnCompletion) = completion.run()
    override fun willHideFullscreenContent(webView: WebView, completion: OnCompletion) = completion.run()
    override fun didHideFullscreenContent(webView: WebView, completion: OnCompletion) = completion.run()
}

/** The browser's WebView. */
internal val InternalBrowserActivity.webView: WebView get() = WebSide.webViewIn(window.decorView)

/** The browser's page moves to [url], as its WebView reports a main-frame navigation. */
internal fun InternalBrowserActivity.navigate(url: String): Boolean =
    webView.webViewClient.shouldOverrideUrlLoading(webView, mainFrameRequest(url))
