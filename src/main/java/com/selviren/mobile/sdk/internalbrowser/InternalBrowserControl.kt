/*
 * Launches InternalBrowserActivity for a WebViewMessage and turns the browser's later state
 * changes into replies sent back to that message's sender. openInternalBrowser registers this
 * object with the shared InternalBrowserObservable and stores the triggering message. onEvent
 * later reads that message to address each reply (receiver is the original sender, same messageId)
 * and to choose between 3-D Secure and plain browser labels. currentUrl is separate state set from
 * outside and cleared when the browser reports it closed. If no message has been stored, onEvent
 * sends no reply.
 */
package com.selviren.mobile.sdk.internalbrowser

import android.content.Intent
import android.util.Log
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.communication.parameters.getFailureUrl
import com.selviren.mobile.sdk.core.communication.parameters.getHideOnFailure
import com.selviren.mobile.sdk.core.communication.parameters.getHideOnSuccess
import com.selviren.mobile.sdk.core.communication.parameters.getHideOnUrls
import com.selviren.mobile.sdk.core.communication.parameters.getMainUrl
import com.selviren.mobile.sdk.core.communication.parameters.getSuccessUrl
import com.selviren.mobile.sdk.core.communication.parameters.getUrl
import com.selviren.mobile.sdk.component.ComponentLogger
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.payload.EventPayloads
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.core.natives.browser.ui.InternalBrowserActivity
import com.selviren.mobile.sdk.util.ComponentDelegate
import org.json.JSONObject

internal class InternalBrowserControl(
    private val nativeFunctionsController: NativeComponent,
) : InternalBrowserObserver, SdkComponent {
    private val parentComponentDelegate = ComponentDelegate<SdkComponent>()
    override var parentComponent: SdkComponent? by parentComponentDelegate

    /**
     * Every getInstance caller gets this same object, so updateState calls made anywhere reach
     * this observer.
     */
    private val internalBrowserObservable = InternalBrowserObservable.getInstance()
    /**
     * The message that opened the browser most recently; each open replaces it and nothing here
     * clears it.
     */
    private var currentMessage: WebViewMessage? = null
    private var currentUrl: String? = null

    fun openInternalBrowser(message: WebViewMessage) {
        // addObserver skips duplicates, so repeated opens register this object once, and
        // invokeOnAdd defaults to false, so an earlier recorded state is not replayed to it.
        internalBrowserObservable.addObserver(this)
        currentMessage = message
        KlarnaMobileSDKCommon.application?.let {
            val intent =
                Intent(it, InternalBrowserActivity::class.java)
            // The url parameter wins and mainUrl is the fallback; if both are null, JSONObject.put
            // drops the key, so url_data becomes an empty object.
            val url = message.params.getUrl() ?: message.params.getMainUrl()
            // Only a show3DSecure message with a non-empty mainUrl is flagged; a show3DSecure
            // message carrying just url gets false.
            val determineIs3DSecure =
                (message.action == "show3DSecure" && (message.params.getMainUrl()?.isNotEmpty() == true))
            val urlData = JSONObject().put("uri", url).toString()
            intent.putExtra("url_data", urlData)
            intent.putExtra("3dSecure", determineIs3DSecure)
            intent.putExtra("successUrl", message.params.getSuccessUrl())
            intent.putExtra("failureUrl", message.params.getFailureUrl())
            intent.putExtra("hideOnSuccess", message.params.getHideOnSuccess())
            intent.putExtra("hideOnFailure", message.params.getHideOnFailure())
            intent.putExtra("hideOnUrls", message.params.getHideOnUrls())
            // NEW_TASK is needed for the non-Activity context, and REORDER_TO_FRONT brings an
            // existing instance of the activity forward instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            it.startActivity(intent)
        }
    }

    fun setCurrentUrl(url: String?) {
        currentUrl = url
    }

    fun getCurrentUrl(): String? {
        return currentUrl
    }

    /**
     * Publishes a force-close action through the shared observable; this object's own onEvent
     * matches none of its branches for that action.
     */
    fun forceClose() {
        internalBrowserObservable.updateState("com.selviren.checkout.browser_FORCE_CLOSE")
    }

    fun hasCurrentUrl(): Boolean {
        return currentUrl != null
    }

    override fun onEvent(
        action: String,
        source: String?,
    ) {
        // A missing source is reported as "other" in both the reply params and the analytics
        // payload.
        val cause = source ?: "other"
        val browserType =
            when {
                currentMessage?.action == "show3DSecure" -> {
                    "3ds"
                }

                else -> {
                    // The label uses the feature's max version, defaulting to 1 when no manager or
                    // value exists; a max version of 2 gives "internal-v2".
                    val currentFeatureMaxVersion = apiFeatureManager?.getMaxVersion("internal-browser") ?: 1
                    "internal-v$currentFeatureMaxVersion"
                }
            }
        // "completed" is handled only for 3-D Secure sessions; in any other session it matches
        // none of the later checks and is dropped.
        if (action == "completed" && currentMessage?.action == "show3DSecure") {
            // Copied into a local val so the null check can smart-cast a mutable property.
            val msg = currentMessage
            if (msg != null) {
                // Reusing the original messageId lets the sender pair this reply with its request.
                val message =
                    WebViewMessage(
                        action = "completed3DSecure",
                        sender = nativeFunctionsController.senderName,
                        receiver = msg.sender,
                        messageId = msg.messageId,
                        params = mapOf("cause" to cause),
                    )
                nativeFunctionsController.sendMessage(message)
                ComponentLogger.logWithSource(
                    component = this,
                    builder = AnalyticsEvents.createEventFromEntry(Events.EventType.CLOSE_INTERNAL_BROWSER)
                        .addPayload(EventPayloads.createPayload(browserType, cause)),
                )
                Log.d("InternalBrowserControl", "3DSecure Completed. Status: $source")
            } else {
                logError("Can't send 3DSecure response because missing message that triggered Internal Browser to open.")
            }
        } else if (action == "hideOnUrl") {
            val msg = currentMessage
            if (msg != null) {
                // Same addressing as the 3-D Secure reply, but reports that the page reached a URL
                // configured to hide the browser.
                val message =
                    WebViewMessage(
                        action = "hideOnUrlInternalBrowser",
                        sender = nativeFunctionsController.senderName,
                        receiver = msg.sender,
                        messageId = msg.messageId,
                        params = mapOf("cause" to cause),
                    )
                nativeFunctionsController.sendMessage(message)
                ComponentLogger.logWithSource(
                    component = this,
                    builder = AnalyticsEvents.createEventFromEntry(Events.EventType.CLOSE_INTERNAL_BROWSER)
                        .addPayload(EventPayloads.createPayload(browserType, cause)),
                )
                Log.d("InternalBrowserControl", "Internal Browser hidden on url: $source")
            } else {
                logError("Can't send Internal Browser hide on url response because missing message that triggered Internal Browser to open.")
            }
        } else if (action == "com.selviren.checkout.browser.BROWSER_CLOSED") {
            // Cleared before the null check, so hasCurrentUrl turns false even when no reply can
            // be sent.
            setCurrentUrl(null)
            val msg = currentMessage
            if (msg != null) {
                val message =
                    WebViewMessage(
                        action = "hideInternalBrowserResponse",
                        sender = nativeFunctionsController.senderName,
                        receiver = msg.sender,
                        messageId = msg.messageId,
                        params = mapOf("success" to true.toString(), "source" to cause),
                    )
                nativeFunctionsController.sendMessage(message)
                Log.d("InternalBrowserControl", "Internal Browser closed by source: $source")
                ComponentLogger.logWithSource(
                    component = this,
                    builder = AnalyticsEvents.createEventFromEntry(Events.EventType.CLOSE_INTERNAL_BROWSER)
                        .addPayload(EventPayloads.createPayload(browserType, cause)),
                )
            } else {
                logError("Can't send Internal Browser hide internal browser response because missing message that triggered Internal Browser to open.")
            }
        }
    }
}
