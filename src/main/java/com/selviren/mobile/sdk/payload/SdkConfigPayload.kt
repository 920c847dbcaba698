/*
 * Carries the integration name of the component that fires an event as the SDK-config section. A
 * missing component, context or integration anywhere along the chain yields a null value.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.constants.BridgeKeys

/**
 * The configuration of the component that fires the event.
 */
internal data class SdkConfigPayload(
    val integration: String?
) : Payload {

    override val key = BridgeKeys.SDK_CONFIG

    /**
     * The key is kept even when the integration is null.
     */
    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.INTEGRATION to integration
    )

    companion object {
        /** Takes the integration of [sdkComponent]; null when there is no component or integration. */
        fun create(sdkComponent: SdkComponent?) =
            SdkConfigPayload(sdkComponent?.integrationContext?.integration?.name)
    }
}
