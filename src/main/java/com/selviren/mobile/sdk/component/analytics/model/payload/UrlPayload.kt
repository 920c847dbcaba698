/*
 * Carries one URL into analytics; the payload key and its only map key are both BridgeKeys.URL.
 */
package com.selviren.mobile.sdk.component.analytics.model.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.payload.Payload

/**
 * The URL an event concerns.
 */
internal data class UrlPayload(
    val url: String?
) : Payload {

    override val key = BridgeKeys.URL

    /**
     * A null url stays in the map with a null value.
     */
    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.URL to url
    )

    companion object {
        /** Takes [url]. */
        fun from(url: String?) = UrlPayload(url)
    }
}
