/*
 * Gives moving fullscreen handlers one overridable hook per bridge state plus a shared way to
 * answer the page. A subclass picks the hook that matches the current state and overrides only the
 * states it acts on; the defaults just write a debug line naming the action and the state. Answers
 * go through sendFullscreenResult, which callers can also use without a handler instance.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.logging.logDebug
import com.selviren.mobile.sdk.util.ComponentDelegate

/**
 * Base of the moving fullscreen handler: one hook per bridge state and the reply to the sender.
 */
internal abstract class FullscreenBaseMessageHandler : MessageHandler, SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate()

    /**
     * Called for a moving fullscreen message while the state is Gone; only logs.
     */
    open fun onGone(wvm: WebViewMessage, nativeFunctionsController: NativeComponent) {
        logDebug("Moving fullscreen: ${wvm.action} in state Gone")
    }

    /**
     * Called for a moving fullscreen message while the state is ReplacedWebView; only logs.
     */
    open fun onReplacedWebView(wvm: WebViewMessage, nativeFunctionsController: NativeComponent) {
        logDebug("Moving fullscreen: ${wvm.action} in state ReplacedWebView")
    }

    /**
     * Called for a moving fullscreen message while the state is PresentingFullscreen; only logs.
     */
    open fun onPresentingFullscreen(wvm: WebViewMessage, nativeFunctionsController: NativeComponent) {
        logDebug("Moving fullscreen: ${wvm.action} in state PresentingFullscreen")
    }

    /**
     * Called for a moving fullscreen message while the state is ReplacedOverlay; only logs.
     */
    open fun onReplacedOverlay(wvm: WebViewMessage, nativeFunctionsController: NativeComponent) {
        logDebug("Moving fullscreen: ${wvm.action} in state ReplacedOverlay")
    }

    /**
     * Replies "<action>Response" with [success] to the sender of [wvm], under the same messageId.
     */
    fun setResult(success: Boolean, wvm: WebViewMessage, nativeFunctionsController: NativeComponent) {
        // Delegates to the top-level function, so handlers and other callers build the reply the
        // same way.
        sendFullscreenResult(success, wvm, nativeFunctionsController)
    }
}

/**
 * Answers [message] with "<action>Response" and its [success] to the sender, under the same
 * messageId so the page can pair it with its request.
 */
internal fun sendFullscreenResult(success: Boolean, message: WebViewMessage, nativeFunctionsController: NativeComponent) {
    // The reply goes from this controller's senderName back to the original sender and keeps the
    // request's messageId. An action named show is answered as showResponse, with success given as
    // the text true or false rather than a boolean.
    nativeFunctionsController.sendMessage(
        WebViewMessage(
            "${message.action}Response",
            nativeFunctionsController.senderName,
            message.sender,
            message.messageId,
            mapOf("success" to if (success) "true" else "false")
        )
    )
}
