/*
 * Builds the payload for internal browser events: createPayload wraps a browser type and a cause
 * in InternalBrowserPayload, which is stored under the INTERNAL_BROWSER key.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.constants.BridgeKeys

/**
 * Payloads built for single events.
 */
internal object EventPayloads {

    /** The browser type and the cause of an internal browser event. */
    fun createPayload(browserType: String, cause: String): Payload = InternalBrowserPayload(browserType, cause)

    /**
     * Which browser an internal browser event concerns and why it happened.
     */
    internal data class InternalBrowserPayload(val browserType: String, val cause: String) : Payload {

        override val key = BridgeKeys.INTERNAL_BROWSER

        // Both values are non-null, so the map always has two non-null entries.
        override fun toMap(): Map<String, String?> = mapOf(
            BridgeKeys.TYPE to browserType,
            BridgeKeys.CAUSE to cause
        )
    }
}
