/*
 * Lets web content read and write key-value data on the native side. A "getData" or "putData"
 * message takes its "key" param and calls the native component's restoreValue or storeValue. The
 * reply action is then sent back to the message's sender. A message without a key is logged and
 * gets no reply.
 */
package com.selviren.mobile.sdk.fullscreen.message

import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.communication.parameters.getKey
import com.selviren.mobile.sdk.core.communication.parameters.getValue
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.util.ComponentDelegate

internal class DataBridgeHandler : MessageHandler, SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate()

    /**
     * Only "getData" and "putData" are claimed, which are the same two actions that handleMessage
     * dispatches.
     */
    override fun canHandleMessage(message: WebViewMessage): Boolean {
        return when (message.action) {
            "getData" -> true
            "putData" -> true
            else -> false
        }
    }

    override fun handleMessage(
        message: WebViewMessage,
        nativeFunctionsController: NativeComponent
    ) {
        when (message.action) {
            "getData" -> handleGetData(message, nativeFunctionsController)

            "putData" -> handlePutData(message, nativeFunctionsController)
        }
    }

    fun handleGetData(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        val key = message.params.getKey()
        // Without a key there is nothing to look up, so the method returns after logging and sends
        // no "getDataResponse".
        if (key == null) {
            logError("Missing key field in message.")
            return
        }
        val value = nativeFunctionsController.restoreValue(key)
        sendResponse(key, value, "getDataResponse", message, nativeFunctionsController)
    }

    fun handlePutData(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        val key = message.params.getKey()
        // Same guard as handleGetData: no store happens and no "putDataResponse" is sent.
        if (key == null) {
            logError("Missing key field in message.")
            return
        }
        // The message's value is stored under the key (null removes it); the reply carries the
        // stored value.
        val value = nativeFunctionsController.storeValue(key, message.params.getValue())
        sendResponse(key, value, "putDataResponse", message, nativeFunctionsController)
    }

    /**
     * The reply always carries "key", and "value" is added only when non-null, so a missing value
     * shows up as an absent field rather than an empty one. It is addressed to the request's
     * sender and reuses its messageId, with this component's senderName as the sender.
     */
    fun sendResponse(key: String, value: String?, action: String, message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        val params = mutableMapOf("key" to key)
        if (value != null) {
            params["value"] = value
        }
        nativeFunctionsController.sendMessage(
            WebViewMessage(
                action,
                nativeFunctionsController.senderName,
                message.sender,
                message.messageId,
                params
            )
        )
    }
}
