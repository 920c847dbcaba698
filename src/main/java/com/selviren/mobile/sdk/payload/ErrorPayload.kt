/*
 * Carries an error's name and message as a Payload under the ERROR key; both may be null, and
 * toMap keeps both keys either way.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.constants.BridgeKeys

/**
 * The name and message of an error.
 */
internal data class ErrorPayload(
    val errorName: String?,
    val errorMessage: String?
) : Payload {

    override val key = BridgeKeys.ERROR

    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.NAME to errorName,
        BridgeKeys.MESSAGE to errorMessage
    )

    companion object {
        /** Takes the error's name and message. */
        fun create(errorName: String?, errorMessage: String?) = ErrorPayload(errorName, errorMessage)
    }
}
