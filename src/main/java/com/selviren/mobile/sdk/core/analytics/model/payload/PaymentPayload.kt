package com.selviren.mobile.sdk.core.analytics.model.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.constants.LifecycleStage
import com.selviren.mobile.sdk.payload.Payload

/**
 * The result of a payment action as reported by the payment view.
 */
internal data class PaymentPayload(
    val action: LifecycleStage,
    val authToken: String?,
    val showForm: Boolean?,
    val approved: Boolean?,
    val finalizeRequired: Boolean?
) : Payload {

    override val key = BridgeKeys.PAYMENTS

    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.ACTION to action.name,
        BridgeKeys.AUTH_TOKEN to authToken,
        BridgeKeys.SHOW_FORM to showForm?.toString(),
        BridgeKeys.APPROVED to approved?.toString(),
        BridgeKeys.FINALIZE_REQUIRED to finalizeRequired?.toString()
    )

    companion object {
        /**
         * @param value the auth token
         * @param b1 showForm
         * @param b2 approved
         * @param b3 finalizeRequired
         */
        fun create(
            action: LifecycleStage,
            value: String? = null,
            b1: Boolean? = null,
            b2: Boolean? = null,
            b3: Boolean? = null
        ) = PaymentPayload(action, value, b1, b2, b3)
    }
}
