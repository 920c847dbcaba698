/*
 * Links web views and their pages to the message bridge. attachWebView registers a wrapper and its
 * JavaScript interface, and preparePage injects the bridge script and then the init script into
 * each new page. Posts from the page travel through BridgeInterface to onPost, which parses them
 * and then adds receivers, removes receivers or delivers messages to the message bridge.
 * releaseWebView undoes the attach. The wrappers list and onPost are used from the main thread,
 * because posts from the page are moved there first.
 */
package com.selviren.mobile.sdk.core.webview

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.component.ComponentLogger
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.core.communication.MessageBridge
import com.selviren.mobile.sdk.core.communication.messages.BridgeEvents
import com.selviren.mobile.sdk.core.io.assets.loader.AssetLoader
import com.selviren.mobile.sdk.core.io.assets.loader.InitScriptAssetLoader
import com.selviren.mobile.sdk.core.io.assets.loader.MessageBridgeAssetLoader
import com.selviren.mobile.sdk.core.io.assets.parser.StringParser
import com.selviren.mobile.sdk.events.ErrorKeys
import com.selviren.mobile.sdk.events.Events.EventType
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.util.ComponentDelegate
import com.selviren.mobile.sdk.util.GsonProvider
import java.lang.ref.WeakReference

/**
 * Connects web views to the message bridge. Each attached web view gets a JavaScript interface,
 * [JS_INTERFACE_NAME], through which its page posts message text; messages for a web receiver go
 * back into its web view through evaluateJavascript.
 */
internal class WebViewBridge(
    parentComponent: SdkComponent?,
    private val messageBridge: WeakReference<MessageBridge>
) : SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    /**
     * The attached wrappers; kept here until released.
     */
    private val wrappers: MutableList<WebViewWrapper> = mutableListOf()

    /**
     * Wrap [webView] with [ownership] and add the JavaScript interface its page posts through.
     * A given [url] is loaded into it.
     */
    fun attachWebView(webView: WebView, ownership: WebViewOwnership, url: String? = null): WebViewWrapper {
        val wrapper = WebViewWrapper(webView, ownership)
        // The wrapper is listed before anything else, so preparePage can find it by its web view.
        wrappers.add(wrapper)
        // Each interface holds its own wrapper, so every post knows which web view it came from.
        webView.addJavascriptInterface(BridgeInterface(wrapper), JS_INTERFACE_NAME)
        ComponentLogger.logWithSource(
            this, AnalyticsEvents.createEventFromEntry(EventType.ADDING_WEB_VIEW).addWebViewInfo(wrapper)
        )
        // Loading comes after the interface is added, because an added interface appears only in
        // pages loaded afterwards.
        url?.let { webView.loadUrl(it) }
        return wrapper
    }

    /**
     * Remove the JavaScript interface of [wrapper] and the receivers its page announced.
     */
    fun releaseWebView(wrapper: WebViewWrapper) {
        // If the web view has already been collected, only the list entry and the receivers are
        // cleaned up.
        wrapper.webView?.removeJavascriptInterface(JS_INTERFACE_NAME)
        wrappers.remove(wrapper)
        // The message bridge is held weakly; once it is gone, the receivers are simply not
        // removed.
        messageBridge.get()?.removeReceivers(wrapper)
    }

    /**
     * Inject the message bridge script and then the wrapper init script into the new page of an
     * attached [webView].
     */
    fun preparePage(webView: WebView) {
        // Only attached web views are prepared; any other web view is logged as rejected and gets
        // no scripts.
        val wrapper = wrappers.firstOrNull { it.webView == webView }
        if (wrapper == null) {
            ComponentLogger.logWithSource(
                this, AnalyticsEvents.createEventFromEntry(EventType.NEW_PAGE_WILL_LOAD_REJECTED).addWebView(webView)
            )
            return
        }
        ComponentLogger.logWithSource(
            this, AnalyticsEvents.createEventFromEntry(EventType.NEW_PAGE_WILL_LOAD_IN_WEB_VIEW).addWebViewInfo(wrapper)
        )
        logEntry(EventType.WRAPPER_INJECTING_MESSAGE_BRIDGE, wrapper)
        val bridgeScript = readScript(
            MessageBridgeAssetLoader(this, StringParser(this), WebResource.MessageBridgeScript)
        )
        // A missing bridge script stops the whole preparation, so the init script never runs on a
        // page without the bridge.
        if (bridgeScript == null) {
            logFailure(ErrorKeys.NEW_PAGE_WILL_LOAD_FAILED, "Missing message bridge script", wrapper)
            return
        }
        webView.evaluateJavascript(bridgeScript, null)
        logEntry(EventType.WRAPPER_INJECTED_MESSAGE_BRIDGE, wrapper)
        val initScript = readScript(
            InitScriptAssetLoader(this, StringParser(this), WebResource.WrapperScript)
        )
        if (initScript == null) {
            logFailure(ErrorKeys.JS_INIT_SCRIPT_MISSING, "Missing wrapper init script", wrapper)
            return
        }
        logEntry(EventType.WRAPPER_RUNNING_INIT_SCRIPT, wrapper)
        webView.evaluateJavascript(initScript, null)
        logEntry(EventType.WRAPPER_RAN_INIT_SCRIPT, wrapper)
    }

    /**
     * The stored copy of a script, else the bundled one.
     */
    private fun readScript(loader: AssetLoader<String>): String? =
        (loader.loadFromFile() ?: loader.loadFromAssets())?.data

    /**
     * Parse [text] posted by the page in [wrapper], a [WebViewBridgeMessage], and hand it to the
     * message bridge.
     */
    private fun onPost(text: String, wrapper: WebViewWrapper) {
        // Malformed JSON, or text that Gson cannot map, makes runCatching give null; that case is
        // logged with the raw text and dropped.
        val bridgeMessage = runCatching {
            GsonProvider.gson.fromJson(text, WebViewBridgeMessage::class.java)
        }.getOrNull()
        if (bridgeMessage == null) {
            logFailure(ErrorKeys.INVALID_WEB_VIEW_BRIDGE_MESSAGE, "Invalid bridge message: $text", wrapper)
            return
        }
        // Posted messages carry the wrapper they came from into the message bridge.
        bridgeMessage.message?.wrapper = wrapper
        val bridge = messageBridge.get()
        // Once the weakly held message bridge has been collected, every post is logged and
        // dropped.
        if (bridge == null) {
            logFailure(ErrorKeys.MISSING_MESSAGE_QUEUE_CONTROLLER, "Message queue shouldn't be null", wrapper)
            return
        }
        val receiverName = bridgeMessage.receiverName
        val message = bridgeMessage.message
        // The first matching branch wins. A RECEIVER_ADDED or RECEIVER_REMOVED post without a
        // receiverName, or a MESSAGE_POSTED post without a message, matches none of its own
        // branches and falls to the unhandled branch, logged under
        // UNHANDLED_WEB_VIEW_BRIDGE_MESSAGE.
        when {
            bridgeMessage.type == BridgeEvents.RECEIVER_ADDED && receiverName != null -> {
                logBridgeMessage(EventType.RECEIVED_ADD_RECEIVER_MESSAGE, bridgeMessage)
                // Receivers are registered against the wrapper, which lets releaseWebView and a
                // restarting page remove all of them at once.
                bridge.addReceiver(receiverName, wrapper)
            }
            bridgeMessage.type == BridgeEvents.RECEIVER_REMOVED && receiverName != null -> {
                logBridgeMessage(EventType.RECEIVED_REMOVE_RECEIVER_MESSAGE, bridgeMessage)
                // Removal goes by name only, whichever web view added the receiver.
                bridge.removeReceiver(receiverName)
            }
            bridgeMessage.type == BridgeEvents.MESSAGE_POSTED && message != null -> bridge.receive(message)
            bridgeMessage.type == BridgeEvents.MESSAGE_BRIDGE_WILL_START -> {
                // A (re)starting page bridge has none of the receivers its page announced before.
                logBridgeMessage(EventType.RECEIVED_BRIDGE_WILL_START_MESSAGE, bridgeMessage)
                bridge.removeReceivers(wrapper)
            }
            // A bridge that was already running keeps its receivers; the post is only logged.
            bridgeMessage.type == BridgeEvents.MESSAGE_BRIDGE_ALREADY_RUNNING ->
                logBridgeMessage(EventType.RECEIVED_BRIDGE_ALREADY_STARTED_MESSAGE, bridgeMessage)
            // Reported endpoints are only logged as analytics and not acted on.
            bridgeMessage.type == BridgeEvents.ENDPOINTS_REPORTED -> ComponentLogger.logWithSource(
                this, AnalyticsEvents.createEvent(BridgeEvents.ENDPOINTS_REPORTED).addBridgeMessage(bridgeMessage)
            )
            else -> ComponentLogger.logWithSource(
                this,
                AnalyticsEvents.createNamedEvent(
                    ErrorKeys.UNHANDLED_WEB_VIEW_BRIDGE_MESSAGE,
                    "Unhandled bridge message of type ${bridgeMessage.type}"
                ).addBridgeMessage(bridgeMessage)
            )
        }
    }

    private fun logEntry(eventType: EventType, wrapper: WebViewWrapper) {
        ComponentLogger.logWithSource(this, AnalyticsEvents.createEventFromEntry(eventType).addWebViewInfo(wrapper))
    }

    private fun logBridgeMessage(eventType: EventType, bridgeMessage: WebViewBridgeMessage) {
        ComponentLogger.logWithSource(
            this, AnalyticsEvents.createEventFromEntry(eventType).addBridgeMessage(bridgeMessage)
        )
    }

    /**
     * Failures go both to the error log and, with the web view's details, to analytics.
     */
    private fun logFailure(errorName: String, message: String, wrapper: WebViewWrapper) {
        logError(message)
        ComponentLogger.logWithSource(
            this, AnalyticsEvents.createNamedEvent(errorName, message).addWebViewInfo(wrapper)
        )
    }

    /**
     * The JavaScript interface added to an attached web view as [JS_INTERFACE_NAME].
     */
    inner class BridgeInterface(private val wrapper: WebViewWrapper) {

        /**
         * Called by the page with the text of a message; it is handled on the main thread.
         */
        @JavascriptInterface
        fun postMessage(message: String) {
            // Interface methods are called on a WebView background thread, so the post is moved to
            // the main looper; onPost then touches web views and the wrappers list from one thread
            // only.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onPost(message, wrapper)
            } else {
                // Posts handed over this way run in the order they arrive, on the main thread's
                // queue.
                Handler(Looper.getMainLooper()).post { onPost(message, wrapper) }
            }
        }
    }

    /**
     * receiveScript puts json into the script as it is, so the caller must pass already serialized
     * JSON; the '*' target delivers the event whatever the page's origin.
     */
    companion object {
        /**
         * The name the JavaScript interface is added under: pages call
         * `window.NativeBridge.postMessage(text)`.
         */
        const val JS_INTERFACE_NAME = "NativeBridge"

        /**
         * The script that hands the message [json] to the page, as a window message event.
         */
        fun receiveScript(json: String): String = "window.postMessage($json, '*');"
    }
}
