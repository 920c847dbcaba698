package com.selviren.mobile.sdk.component.controller

import com.selviren.mobile.sdk.core.communication.WebViewMessage

/**
 * Check message to see if this handler should handle it.
 * (handle message) Otherwise, NativeComponent will try to find another handler to do it.
 *
 */
internal interface MessageHandler {

    /**
     * Several handlers may return true for one message; each of them then receives it.
     */
    fun canHandleMessage(message: WebViewMessage): Boolean

    fun handleMessage(message: WebViewMessage, nativeComponent: NativeComponent)
}
