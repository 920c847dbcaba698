package com.selviren.mobile.browser

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.selviren.mobile.sdk.api.OnCompletion
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDK
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDKCallback
import com.selviren.mobile.sdk.core.natives.browser.ui.InternalBrowserActivity
import com.selviren.mobile.sdk.core.webview.WebViewBridge
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * A merchant's web view joined through [KlarnaHybridSDK], with the page's side played through the
 * bridge's JavaScript interface: [post] sends as the page's script does, [sent] keeps what the
 * library sent into the page with `window.postMessage(...)`.
 */
class MerchantPage(host: Activity, private val onSent: (JSONObject) -> Unit = {}) : KlarnaHybridSDKCallback {
    val sent = mutableListOf<JSONObject>()
    val webView = object : WebView(host) {
        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            script.removePrefix("window.postMessage(").takeIf { it != script }
                ?.let { JSONObject(it.removeSuffix(", '*');")).also(sent::add).also(onSent) }
            super.evaluateJavascript(script, resultCallback)
        }
    }
    val sdk = KlarnaHybridSDK("merchant-app://return", this).apply { setupWebView(webView) }

    init {
        post("""{"type":"ReceiverAdded","receiverName":"Checkout"}""")
    }

    /** Posts [json] through the bridge's JavaScript interface, then lets the main thread run. */
    fun post(json: String) {
        val bridge = shadowOf(webView).getJavascriptInterface(WebViewBridge.JS_INTERFACE_NAME)
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, json)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Posts the page receiver Checkout's message [action] to Native. */
    fun postAction(action: String, id: String, params: Map<String, String>) = post(
        JSONObject(mapOf("action" to action, "sender" to "Checkout", "receiver" to "Native", "messageId" to id, "params" to params)).toString()
    )

    override fun willShowFullscreenContent(webView: WebView, completion: OnCompletion) = completion.run()
    override fun didShowFullscreenContent(webView: WebView, completion: OnCompletion) = completion.run()
    override fun willHideFullscreenContent(webView: WebView, completion: OnCompletion) = completion.run()
    override fun didHideFullscreenContent(webView: WebView, completion: OnCompletion) = completion.run()
}

private fun webViewIn(view: View): WebView? = view as? WebView
    ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { webViewIn(group.getChildAt(it)) } }

/** The browser's WebView. */
internal val InternalBrowserActivity.webView: WebView get() = webViewIn(window.decorView)!!

/** The browser's page moves to [url], as its WebView reports a main-frame navigation. */
internal fun InternalBrowserActivity.navigate(url: String): Boolean =
    webView.webViewClient.shouldOverrideUrlLoading(webView, object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })
