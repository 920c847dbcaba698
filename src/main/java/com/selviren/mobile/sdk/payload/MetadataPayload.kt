/*
 * Stores an event's name, severity and creation time as a Payload under the META key.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.util.DeviceInfo

/**
 * Basic information about an event: its name, level and the time it was created.
 */
internal data class MetadataPayload(
    val name: String,
    val level: Events.Severity,
    val timestamp: String
) : Payload {

    override val key = BridgeKeys.META

    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.NAME to name,
        BridgeKeys.LEVEL to level.name,
        BridgeKeys.TIMESTAMP to timestamp
    )

    companion object {
        /** The timestamp is taken now. */
        fun create(name: String, level: Events.Severity) = MetadataPayload(name, level, DeviceInfo.getTimestamp())
    }
}
