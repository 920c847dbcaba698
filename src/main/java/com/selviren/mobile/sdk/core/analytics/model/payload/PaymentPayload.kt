/*
 * Turns a payment action's result into string values under the PAYMENTS key; only the action is
 * required.
 */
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

    /**
     * Booleans become "true" or "false"; fields an action does not report stay null but keep their
     * keys.
     */
    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.ACTION to action.name,
        BridgeKeys.AUTH_TOKEN to authToken,
        BridgeKeys.SHOW_FORM to showForm?.toString(),
        BridgeKeys.APPROVED to approved?.toString(),
        BridgeKeys.FINALIZE_REQUIRED to finalizeRequired?.toString()
    )

    companion object {
        // Every result field defaults to null, so a caller names only what its action produced;
        // passing showForm = false alone gives a map whose only non-null values are the action
        // name and "false".
        fun create(
            action: LifecycleStage,
            authToken: String? = null,
            showForm: Boolean? = null,
            approved: Boolean? = null,
            finalizeRequired: Boolean? = null
        ) = PaymentPayload(action, authToken, showForm, approved, finalizeRequired)
    }
}
