/*
 * Wraps a payment view's category as a one-entry analytics section under the payment-view key; a
 * null view or category gives a null value.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.constants.BridgeKeys

/**
 * The payment method category of a payment view.
 */
internal data class PaymentViewPayload(
    val category: String?
) : Payload {

    override val key = BridgeKeys.PAYMENT_VIEW

    /**
     * The category key is always present, even with a null value.
     */
    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.CATEGORY to category
    )

    companion object {
        /** Takes the category of [paymentView] as text; null without one. */
        fun create(paymentView: PaymentViewAbstraction?) =
            PaymentViewPayload(paymentView?.category)
    }
}
