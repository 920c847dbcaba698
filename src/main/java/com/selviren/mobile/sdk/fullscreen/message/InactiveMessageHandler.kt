/*
 * Provides a message handler that declines every bridge message, and gives it seven aliases so
 * each named hybrid handler slot can be filled with this one type. Because canHandleMessage always
 * returns false, a dispatcher that checks it first never calls handleMessage. Messages meant for
 * these slots therefore pass through untouched. All the aliases are the same class, so an instance
 * of one is an instance of all.
 */
package com.selviren.mobile.sdk.fullscreen.message

import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.core.communication.WebViewMessage

/**
 * A handler slot that no bridge action is assigned to: it accepts no message.
 */
internal class InactiveMessageHandler : MessageHandler {

    /**
     * Holds no state, so the answer depends neither on the message nor on earlier calls.
     */
    override fun canHandleMessage(message: WebViewMessage): Boolean = false

    /**
     * Never called, since [canHandleMessage] accepts no message.
     */
    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeComponent) = Unit
}

/** Hybrid handler slot; no action is assigned to it. */
internal typealias WebViewTracker = InactiveMessageHandler

/** Hybrid handler slot; no action is assigned to it. */
internal typealias OrientationHandler = InactiveMessageHandler

/** Hybrid handler slot; no action is assigned to it. */
internal typealias KeyboardHandler = InactiveMessageHandler

/** Hybrid handler slot; no action is assigned to it. */
internal typealias ScrollHandler = InactiveMessageHandler

/** Hybrid handler slot; no action is assigned to it. */
internal typealias CookieHandler = InactiveMessageHandler

/** Hybrid handler slot; no action is assigned to it. */
internal typealias ConnectivityHandler = InactiveMessageHandler

/** Hybrid handler slot; no action is assigned to it. */
internal typealias StorageHandler = InactiveMessageHandler
