/*
 * Reports, as a Payload under the MESSAGE_QUEUE_CONTROLLER key, whether a Communication was
 * present.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.core.communication.Communication

/**
 * Whether a message queue was available to the component.
 */
internal data class MessageQueueControllerPayload(
    val queueIsReady: Boolean
) : Payload {

    override val key = BridgeKeys.MESSAGE_QUEUE_CONTROLLER

    /**
     * The flag is written as the text "true" or "false".
     */
    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.QUEUE_IS_READY to queueIsReady.toString()
    )

    companion object {
        /** The queue counts as ready when [communication] is given. */
        fun create(communication: Communication?) = MessageQueueControllerPayload(communication != null)
    }
}
