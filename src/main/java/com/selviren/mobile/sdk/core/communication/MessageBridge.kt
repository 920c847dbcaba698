/*
 * Messages from native senders and from pages all go through deliver. A native receiver of the
 * named receiver takes the message first; otherwise a web receiver with a live web view gets it as
 * a script; failing both, the message waits in the queue. Adding a receiver of either kind flushes
 * what waits for that name, while removing receivers only edits the maps.
 */
package com.selviren.mobile.sdk.core.communication

import android.os.Handler
import android.os.Looper
import com.selviren.mobile.sdk.component.ComponentLogger
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.core.webview.WebViewBridge
import com.selviren.mobile.sdk.core.webview.WebViewWrapper
import com.selviren.mobile.sdk.events.Events.EventType
import com.selviren.mobile.sdk.util.ComponentDelegate
import com.selviren.mobile.sdk.util.GsonProvider

/**
 * The message queue: a registry and router of named receivers. Native receivers register by name,
 * web receivers are announced through the web view bridge. A message for a receiver nobody has
 * registered yet waits in the queue until that receiver is added.
 */
internal class MessageBridge(parentComponent: SdkComponent?) : SdkComponent, Communication {

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    /**
     * A name here shadows a web receiver of the same name during delivery.
     */
    private val nativeReceivers: MutableMap<String, MessageSender> = mutableMapOf()

    private val webReceivers: MutableMap<String, WebViewWrapper> = mutableMapOf()

    /**
     * Messages with no reachable receiver, in arrival order.
     */
    private val queue: MutableList<WebViewMessage> = mutableListOf()

    /**
     * Register the native [sender] under [name] and deliver the messages queued for it.
     */
    override fun register(sender: MessageSender, name: String) {
        // A name already present in either map counts as a duplicate; the new sender still
        // replaces any earlier native one.
        val duplicate = nativeReceivers.containsKey(name) || webReceivers.containsKey(name)
        nativeReceivers[name] = sender
        logReceiver(name, duplicate)
        deliverQueued(name)
    }

    /**
     * Add the web receiver [name] announced by the page in [wrapper] and deliver the messages
     * queued for it.
     */
    fun addReceiver(name: String, wrapper: WebViewWrapper) {
        val duplicate = nativeReceivers.containsKey(name) || webReceivers.containsKey(name)
        // Replaces an earlier web receiver of this name, but a native receiver of the same name
        // still takes delivery.
        webReceivers[name] = wrapper
        logReceiver(name, duplicate)
        deliverQueued(name)
    }

    /**
     * Remove the web receiver [name] a page announced; a native receiver of that name stays.
     */
    fun removeReceiver(name: String) {
        // Messages queued for this name stay queued until a receiver of that name is added again.
        webReceivers.remove(name)
        log(EventType.MESSAGE_QUEUE_REMOVED_RECEIVER, name)
        // Checked after the removal, so removing the last receiver logs both events.
        if (nativeReceivers.isEmpty() && webReceivers.isEmpty()) {
            log(EventType.MESSAGE_QUEUE_REMOVED_NO_RECEIVERS, name)
        }
    }

    /**
     * Remove every web receiver announced by the page in [wrapper].
     */
    fun removeReceivers(wrapper: WebViewWrapper) {
        // Matches wrappers by equality, so every name announced through this wrapper is dropped at
        // once.
        webReceivers.entries.removeAll { it.value == wrapper }
        ComponentLogger.logWithSource(
            this,
            AnalyticsEvents.createEventFromEntry(EventType.MESSAGE_QUEUE_WIPED_ALL_RECEIVERS)
                .addWebViewInfo(wrapper)
        )
    }

    /**
     * Route [message] to the receiver it names: a native receiver handles it, a web receiver gets
     * it in its web view. A message for an unknown receiver is queued.
     */
    override fun send(message: WebViewMessage, from: MessageSender) {
        // The sender is not consulted; routing depends only on the message's receiver.
        receive(message)
    }

    /**
     * Route [message], which a page posted through the web view bridge, like [send].
     */
    fun receive(message: WebViewMessage) {
        if (!deliver(message)) {
            queue.add(message)
        }
    }

    /**
     * True when messages for [name] wait in the queue.
     */
    override fun isQueued(name: String): Boolean = queue.any { it.receiver == name }

    private fun deliver(message: WebViewMessage): Boolean {
        val nativeReceiver = nativeReceivers[message.receiver]
        if (nativeReceiver != null) {
            nativeReceiver.handleMessage(message)
            return true
        }
        val webReceiver = webReceivers[message.receiver] ?: return false
        // A web receiver whose web view is gone counts as undeliverable, so the message is queued.
        val webView = webReceiver.webView ?: return false
        // The message is serialized with the shared Gson instance and turned into a script by
        // WebViewBridge.
        val script = WebViewBridge.receiveScript(GsonProvider.gson.toJson(message))
        // WebView calls belong on the main thread, so from any other thread the script is posted
        // to the main looper and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null)
        } else {
            Handler(Looper.getMainLooper()).post { webView.evaluateJavascript(script, null) }
        }
        ComponentLogger.logWithSource(
            this,
            AnalyticsEvents.createEventFromEntry(EventType.MESSAGE_QUEUE_FORWARDED_WEB_VIEW_MESSAGE)
                .addWebViewMessage(message)
                .addWebViewInfo(webReceiver)
        )
        return true
    }

    private fun deliverQueued(name: String) {
        val waiting = queue.filter { it.receiver == name }
        if (waiting.isEmpty()) {
            return
        }
        // With a queue of a for X, b for Y and c for X, registering X removes a and c, leaving
        // only b, then delivers a before c; any that fail are appended after b.
        queue.removeAll(waiting)
        log(EventType.MESSAGE_QUEUE_ENABLED_RECEIVER, name)
        // A message whose delivery fails stays queued.
        queue.addAll(waiting.filterNot { deliver(it) })
    }

    private fun logReceiver(name: String, duplicate: Boolean) {
        log(
            if (duplicate) EventType.MESSAGE_QUEUE_ADDED_DUPLICATE_RECEIVER else EventType.MESSAGE_QUEUE_ADDED_RECEIVER,
            name
        )
    }

    private fun log(eventType: EventType, name: String) {
        ComponentLogger.logWithSource(
            this,
            AnalyticsEvents.createEventFromEntry(eventType)
                .addExtra(BridgeKeys.QUEUE_RECEIVER_NAME to name)
                .addCommunication(this)
        )
    }
}
