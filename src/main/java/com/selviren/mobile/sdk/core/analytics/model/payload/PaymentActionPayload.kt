/*
 * Records which payment action an event concerns, under the same PAYMENTS key that PaymentPayload
 * uses.
 */
package com.selviren.mobile.sdk.core.analytics.model.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.constants.LifecycleStage
import com.selviren.mobile.sdk.payload.Payload

/**
 * The payment action an event concerns.
 */
internal data class PaymentActionPayload(
    val action: LifecycleStage?
) : Payload {

    override val key = BridgeKeys.PAYMENTS

    /**
     * Uses the enum constant's name; a null action maps to a null value.
     */
    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.ACTION to action?.name
    )

    companion object {
        /** Takes the payment [action]. */
        fun create(action: LifecycleStage?) = PaymentActionPayload(action)
    }
}
