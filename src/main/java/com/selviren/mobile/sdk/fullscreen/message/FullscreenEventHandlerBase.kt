/*
 * Routes the four fullscreen bridge actions to one open hook each, so a subclass can override just
 * the step it needs while canHandleMessage and handleMessage stay shared. The default hook passes
 * the message to the controller's routeMessage and then answers the page with success true through
 * complete. A subclass that overrides a hook takes over that answer: unless it calls complete
 * itself, this class sends no response for that action. No state is kept between calls, so this
 * class does not enforce the order of the four actions.
 */
package com.selviren.mobile.sdk.fullscreen.message

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.communication.messages.BridgeMessages
import com.selviren.mobile.sdk.core.natives.delegates.sendFullscreenResult
import com.selviren.mobile.sdk.util.ComponentDelegate

/**
 * Handles the four moving-fullscreen actions, each through its own hook, in the order the page
 * sends them: replace web view (will show), move web view (did show), replace overlay (will hide)
 * and restore web view (did hide). The default hooks pass the message on and answer it at once.
 */
internal open class FullscreenEventHandlerBase : MessageHandler, SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate()

    override fun canHandleMessage(message: WebViewMessage): Boolean {
        return when (message.action) {
            BridgeMessages.FULLSCREEN_REPLACE_WEB_VIEW -> true
            BridgeMessages.FULLSCREEN_MOVE_WEB_VIEW -> true
            BridgeMessages.FULLSCREEN_REPLACE_OVERLAY -> true
            BridgeMessages.FULLSCREEN_RESTORE_WEB_VIEW -> true
            else -> false
        }
    }

    /**
     * Any other action falls through the when without routing or a reply; canHandleMessage keeps
     * such messages from reaching here.
     */
    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        when (message.action) {
            BridgeMessages.FULLSCREEN_REPLACE_WEB_VIEW -> onWillShowFullscreen(message, nativeFunctionsController)
            BridgeMessages.FULLSCREEN_MOVE_WEB_VIEW -> onDidShowFullscreen(message, nativeFunctionsController)
            BridgeMessages.FULLSCREEN_REPLACE_OVERLAY -> onWillHideFullscreen(message, nativeFunctionsController)
            BridgeMessages.FULLSCREEN_RESTORE_WEB_VIEW -> onDidHideFullscreen(message, nativeFunctionsController)
        }
    }

    /**
     * The page is about to show fullscreen content.
     */
    protected open fun onWillShowFullscreen(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        // Overriding this hook replaces both the routing and the reply for the will-show step.
        routeAndComplete(message, nativeFunctionsController)
    }

    /**
     * The page shows fullscreen content.
     */
    protected open fun onDidShowFullscreen(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        routeAndComplete(message, nativeFunctionsController)
    }

    /**
     * The page is about to hide its fullscreen content.
     */
    protected open fun onWillHideFullscreen(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        routeAndComplete(message, nativeFunctionsController)
    }

    /**
     * The page has hidden its fullscreen content.
     */
    protected open fun onDidHideFullscreen(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        routeAndComplete(message, nativeFunctionsController)
    }

    /**
     * Routing comes first, so the reply goes out only after routeMessage returns; if routeMessage
     * throws, no reply is sent.
     */
    private fun routeAndComplete(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        nativeFunctionsController.routeMessage(message)
        // Always reports success, whatever routeMessage did with the message.
        complete(true, message, nativeFunctionsController)
    }

    /**
     * Answers [message] with "<action>Response" and its [success] to the sender, under the same
     * messageId so the page can pair it with its request.
     */
    protected fun complete(success: Boolean, message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        // BrowserMessageHandler calls sendFullscreenResult directly, so its show replies use the
        // same response format.
        sendFullscreenResult(success, message, nativeFunctionsController)
    }
}
