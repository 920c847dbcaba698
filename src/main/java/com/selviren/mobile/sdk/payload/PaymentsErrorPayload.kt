/*
 * Records a failed payment action as an analytics section: the lifecycle stage, the rejected field
 * names and two parameter-validity flags. toMap turns each one into text, so the section is a flat
 * string map.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.constants.LifecycleStage
import com.selviren.mobile.sdk.util.toJsonArray

/**
 * The payment action that failed and its invalid fields.
 */
internal data class PaymentsErrorPayload(
    val action: LifecycleStage?,
    val invalidFields: List<String>?,
    val validParametersForV1: Boolean?,
    val validParametersForV2: Boolean?
) : Payload {

    override val key = BridgeKeys.PAYMENTS_ERROR

    /**
     * The stage is written by its enum constant name and the flags as "true" or "false". A null
     * input keeps its key with a null value, so all four keys are always present.
     */
    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.ACTION to action?.name,
        BridgeKeys.INVALID_FIELDS to invalidFields?.toJsonArray()?.toString(),
        "validParametersForV1" to validParametersForV1?.toString(),
        "validParametersForV2" to validParametersForV2?.toString()
    )

    companion object {
        /** Takes the failed action, its invalid fields and whether the parameters are valid for v1 and v2. */
        fun create(
            lifecycleStage: LifecycleStage?,
            invalidFields: List<String>?,
            validParametersForV1: Boolean?,
            validParametersForV2: Boolean?
        ) = PaymentsErrorPayload(lifecycleStage, invalidFields, validParametersForV1, validParametersForV2)
    }
}
