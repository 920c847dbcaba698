/*
 * Records a Message's action and its payload serialized to JSON as a Payload under the MESSAGE
 * key.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.message.Message
import com.selviren.mobile.sdk.util.GsonProvider

/**
 * A [Message]'s action and its payload as JSON.
 */
internal data class MessagePayload(
    val action: String?,
    val payload: String?
) : Payload {

    override val key = BridgeKeys.MESSAGE

    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.ACTION to action,
        BridgeKeys.PAYLOAD to payload
    )

    companion object {
        /** Takes the action of [message] and its payload as JSON; null values without one. */
        fun create(message: Message?) =
            MessagePayload(message?.action, message?.let { GsonProvider.toJson(it.payload) })
    }
}
