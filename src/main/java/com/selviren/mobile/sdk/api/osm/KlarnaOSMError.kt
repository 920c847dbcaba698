package com.selviren.mobile.sdk.api.osm

import com.selviren.mobile.sdk.KlarnaMobileSDKError

/**
 * An error of the on-site messaging placement.
 *
 * @param errorCode name of the error, e.g. "KlarnaOSMErrorMissingClientId"
 * @param message what went wrong
 * @param developerError true when the integration itself is at fault
 */
class KlarnaOSMError(
    val errorCode: String,
    message: String,
    val developerError: Boolean
) : KlarnaMobileSDKError(message)
