package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.fullscreen.message.EventDispatchHandler
import com.selviren.mobile.sdk.fullscreen.message.FullscreenMessageHandler

/**
 * Separate fullscreen: load, show, hide and height of the fullscreen dialog.
 */
internal typealias FullscreenHandler = FullscreenMessageHandler

/**
 * Merchant events to the added event listeners.
 */
internal typealias ListenerHandler = EventDispatchHandler

internal typealias ErrorHandler = IdleHandler

internal typealias EventHandler = IdleHandler

internal typealias LayoutHandler = IdleHandler

internal typealias LifecycleHandler = IdleHandler

internal typealias SessionHandler = IdleHandler

/**
 * A handler with no action of its own: it accepts no message.
 */
internal class IdleHandler : MessageHandler {

    override fun canHandleMessage(message: WebViewMessage): Boolean = false

    /**
     * Never called, as no message is accepted.
     */
    override fun handleMessage(message: WebViewMessage, nativeComponent: NativeComponent) = Unit
}
