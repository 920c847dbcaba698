/*
 * Forwards merchant events from the page to every listener registered through addEventListener.
 * canHandleMessage claims only MERCHANT_EVENT actions. handleMessage reads the event name and body
 * from the message params and calls each listener in the order it was added. The listener list is
 * the only state, and registration calls and dispatch both use it.
 */
package com.selviren.mobile.sdk.fullscreen.message

import com.selviren.mobile.sdk.api.KlarnaEventListener
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.communication.messages.BridgeMessages
import com.selviren.mobile.sdk.core.communication.parameters.getEventBody
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.util.ComponentDelegate
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Passes the page's merchant events to the added [KlarnaEventListener]s.
 */
internal class EventDispatchHandler : MessageHandler, SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate()

    /**
     * Copy-on-write, so a listener may add or remove listeners while an event is passed on.
     */
    private val listeners = CopyOnWriteArrayList<KlarnaEventListener>()

    override fun canHandleMessage(message: WebViewMessage): Boolean {
        return message.action == BridgeMessages.MERCHANT_EVENT
    }

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        val eventName = message.params[BridgeKeys.EVENT_NAME]
        // A message without an event name is logged and dropped, so no listener sees it; the body
        // is read only after this check passes.
        if (eventName == null) {
            logError("Missing eventName field in message.")
            return
        }
        val eventBody = message.params.getEventBody()
        // Iterates a snapshot of the list, so a listener added or removed during dispatch takes
        // effect from the next event; an exception thrown by one listener stops the listeners
        // after it.
        listeners.forEach { it.onEvent(eventName, eventBody) }
    }

    /**
     * Adds [listener]; a listener already added is not added twice.
     */
    fun addEventListener(listener: KlarnaEventListener) {
        // addIfAbsent compares with equals, so two equal listener objects count as one
        // registration.
        listeners.addIfAbsent(listener)
    }

    /**
     * Removes [listener].
     */
    fun removeEventListener(listener: KlarnaEventListener) {
        listeners.remove(listener)
    }
}
