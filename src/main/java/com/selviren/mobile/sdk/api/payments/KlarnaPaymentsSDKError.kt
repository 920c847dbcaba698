package com.selviren.mobile.sdk.api.payments

/**
 * An error the payment web side made public.
 *
 * @param name the error's name.
 * @param message what went wrong.
 * @param isFatal true when the payment view can't be used any more.
 * @param action the action the error belongs to, if any.
 * @param invalidFields the fields the user has to correct, if any.
 */
class KlarnaPaymentsSDKError(
    val name: String,
    val message: String,
    val isFatal: Boolean,
    val action: String?,
    val invalidFields: List<String>?,
)
