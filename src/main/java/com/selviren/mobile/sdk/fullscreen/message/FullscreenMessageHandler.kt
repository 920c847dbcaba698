/*
 * Routes fullscreen WebView messages to a NativeComponent: canHandleMessage accepts five actions
 * and handleMessage dispatches each to a private handler that parses the message parameters and
 * calls the component. Show and hide reply to the sender with a response carrying the same message
 * id and a "success" flag of "true" or "false". Loading and height updates only log when
 * parameters are missing. A successful show records the sender as the WebView key, and a
 * successful hide clears it, so ownership follows the last shown fullscreen.
 */
package com.selviren.mobile.sdk.fullscreen.message

import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.communication.parameters.getBackground
import com.selviren.mobile.sdk.core.communication.parameters.getHtml
import com.selviren.mobile.sdk.core.communication.parameters.getPlacement
import com.selviren.mobile.sdk.core.communication.parameters.getUrl
import com.selviren.mobile.sdk.core.communication.parameters.parseCanDismiss
import com.selviren.mobile.sdk.core.communication.parameters.parseCanScroll
import com.selviren.mobile.sdk.core.communication.parameters.parseHeight
import com.selviren.mobile.sdk.core.communication.parameters.parseInitialHeight
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.fullscreen.OverlayOptions
import com.selviren.mobile.sdk.util.ComponentDelegate

internal class FullscreenMessageHandler : MessageHandler, SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate<SdkComponent>()

    private fun hideFullscreen(message: WebViewMessage, nativeComponent: NativeComponent) {
        // Success only reflects whether a fullscreen was showing; when none is, nothing is hidden
        // and the reply reports "false".
        val success = nativeComponent.isFullscreenShowing()
        val responseMessage = WebViewMessage(
            "fullscreenHideResponse",
            nativeComponent.senderName,
            message.sender,
            message.messageId,
            mapOf(
                "success" to if (success) "true" else "false"
            )
        )
        if (success) {
            // Clears the owner key that showFullscreen set, so no WebView keeps ownership after a
            // hide. The showing dialog is dismissed.
            nativeComponent.setWebViewKey(null)
            nativeComponent.hideSeparateScreenWebView()
        }
        // The reply is sent in both cases, after any hide, so the sender can match it by
        // messageId.
        nativeComponent.sendMessage(responseMessage)
    }

    private fun loadUrl(message: WebViewMessage, nativeComponent: NativeComponent) {
        // A missing url is only logged; no response is sent to the sender.
        message.params.getUrl()
            ?.let { url -> nativeComponent.openFullscreen(url) }
            ?: run {
                logError(
                    this,
                    "SeparateFullscreenDelegate " +
                        "loadUrlIntoWebView: Failed to read url from params in message"
                )
            }
    }

    private fun loadHtml(message: WebViewMessage, nativeComponent: NativeComponent) {
        val html = message.params.getHtml()
        val url = message.params.getUrl()

        // Both html and url are required; if either is null nothing loads and, as with loadUrl,
        // the sender gets no reply.
        if (html != null && url != null) {
            nativeComponent.loadHtml(html, url)
        } else {
            logError(
                this,
                "SeparateFullscreenDelegate " +
                    "loadHtmlIntoWebView: Failed to read html and/or url from params in message"
            )
        }
    }

    /**
     * Height updates send no response, whether or not the height parses.
     */
    private fun updateHeight(message: WebViewMessage, nativeComponent: NativeComponent) {
        val height = message.params.parseHeight()
        // A missing or unparseable height leaves the current height unchanged.
        if (height == null) {
            logError(this, "Incorrect or missing height param in message.")
            return
        }

        nativeComponent.setSeparateScreenHeight(height)
    }

    private fun showFullscreen(message: WebViewMessage, nativeComponent: NativeComponent) {
        // A missing placement is logged and replaced by an empty string, and the fullscreen is
        // still shown.
        val placement = message.params.getPlacement() ?: run {
            logError(this, "SeparateFullscreenDelegate")
            ""
        }
        val initialHeight = message.params.parseInitialHeight()
        // Background falls back to "darken" when the parameter is absent; the other options are
        // passed as parsed.
        val background = message.params.getBackground() ?: "darken"
        val canScroll = message.params.parseCanScroll()
        val canDismiss = message.params.parseCanDismiss()

        val overlayOptions = OverlayOptions(
            placement = placement,
            initialHeight = initialHeight,
            background = background,
            canScroll = canScroll,
            canDismiss = canDismiss
        )
        val success = nativeComponent.showSeparateScreenWebView(overlayOptions)

        val responseMessage = WebViewMessage(
            "fullscreenShowResponse",
            nativeComponent.senderName,
            message.sender,
            message.messageId,
            mapOf(
                "success" to if (success) "true" else "false"
            )
        )

        // The sender of the show request becomes the owner of the fullscreen
        if (success) {
            // The key is set before the reply goes out, so the owner is recorded by the time the
            // sender learns the show succeeded.
            nativeComponent.setWebViewKey(webViewKey = message.sender)
        }

        nativeComponent.sendMessage(responseMessage)
    }

    /**
     * This list must match the branches in handleMessage: an action accepted here but missing
     * there would be accepted and then silently dropped.
     */
    override fun canHandleMessage(message: WebViewMessage): Boolean {
        return when (message.action) {
            "fullscreenLoadHtml" -> true
            "fullscreenLoadUrl" -> true
            "fullscreenHide" -> true
            "fullscreenShow" -> true
            "heightChanged" -> true
            else -> false
        }
    }

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        // Actions outside these five fall through without effect or log.
        when (message.action) {
            "fullscreenLoadHtml" -> {
                loadHtml(message = message, nativeComponent = nativeFunctionsController)
            }
            "fullscreenLoadUrl" -> {
                loadUrl(message = message, nativeComponent = nativeFunctionsController)
            }
            "fullscreenHide" -> {
                hideFullscreen(message = message, nativeComponent = nativeFunctionsController)
            }
            "fullscreenShow" -> {
                showFullscreen(message = message, nativeComponent = nativeFunctionsController)
            }
            "heightChanged" -> {
                updateHeight(message = message, nativeComponent = nativeFunctionsController)
            }
        }
    }
}
