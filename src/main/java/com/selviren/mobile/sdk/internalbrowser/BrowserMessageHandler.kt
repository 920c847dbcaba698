/*
 * Handles the page's browser requests: showing the internal browser (the 3DS action takes the same
 * path), closing it, and handing a URL to the native side for the external browser. handleMessage
 * dispatches on the action. Only the show path answers the page, through sendFullscreenResult;
 * close and external-open send no reply from here. Whether a browser is already open is read from
 * the controller's hasInternalBrowserUrl. showBrowser stores the URL before opening, which is what
 * lets a later show request be refused.
 */
package com.selviren.mobile.sdk.internalbrowser

import android.net.Uri
import com.selviren.mobile.sdk.component.ComponentLogger
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.communication.messages.BridgeMessages
import com.selviren.mobile.sdk.core.communication.parameters.getMainUrl
import com.selviren.mobile.sdk.core.communication.parameters.getUrl
import com.selviren.mobile.sdk.core.natives.delegates.sendFullscreenResult
import com.selviren.mobile.sdk.events.ErrorKeys
import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.util.ComponentDelegate

/**
 * Opens and hides the internal browser (also for 3DS) and opens urls in the external browser for
 * the page. Closing replies come later from InternalBrowserControl.
 */
internal class BrowserMessageHandler : MessageHandler, SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate()

    override fun canHandleMessage(message: WebViewMessage): Boolean {
        return when (message.action) {
            BridgeMessages.SHOW_INTERNAL_BROWSER -> true
            BridgeMessages.SHOW_3DS -> true
            BridgeMessages.HIDE_INTERNAL_BROWSER -> true
            BridgeMessages.OPEN_EXTERNAL_BROWSER -> true
            else -> false
        }
    }

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        when (message.action) {
            BridgeMessages.SHOW_INTERNAL_BROWSER,
            BridgeMessages.SHOW_3DS -> showBrowser(message, nativeFunctionsController)

            // Closes without checking hasInternalBrowserUrl and sends no reply from this handler.
            BridgeMessages.HIDE_INTERNAL_BROWSER -> nativeFunctionsController.closeInternalBrowser()

            BridgeMessages.OPEN_EXTERNAL_BROWSER -> {
                val url = message.params.getUrl()
                // Without a url the request is logged and dropped, and the page gets no reply.
                if (url == null) {
                    logError("Missing url field in message.")
                    return
                }
                // Uri.parse does not validate its input, so a malformed string still reaches
                // handleUrl as a Uri.
                nativeFunctionsController.handleUrl(Uri.parse(url))
            }
        }
    }

    /**
     * Only one internal browser is open at a time; a second request is refused with success false.
     */
    private fun showBrowser(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        // Success is the negation of the controller's check. Example: a first show with no stored
        // URL gives true, and a second show while a URL is still stored gives false.
        val success = !nativeFunctionsController.hasInternalBrowserUrl
        if (success) {
            // Prefers the message's url and falls back to its main URL when url is missing.
            nativeFunctionsController.setInternalBrowserUrl(message.params.getUrl() ?: message.params.getMainUrl())
            nativeFunctionsController.openInternalBrowser(message)
            // Logs the open through ComponentLogger with this handler as the source; the refused
            // branch logs a named error event instead.
            ComponentLogger.logWithSource(this, AnalyticsEvents.createEventFromEntry(Events.EventType.OPEN_INTERNAL_BROWSER))
        } else {
            ComponentLogger.logWithSource(
                this,
                AnalyticsEvents.createNamedEvent(
                    ErrorKeys.TRYING_TO_OPEN_IN_APP_BROWSER_TWICE,
                    "Tried to open the internal browser while it is already open"
                )
            )
        }
        // Sent in both branches, so the page always gets a response to a show request, carrying
        // false when it was refused.
        sendFullscreenResult(success, message, nativeFunctionsController)
    }
}
