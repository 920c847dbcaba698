package com.selviren.mobile.sdk

/**
 * Base of the errors the SDK reports to the app.
 *
 * @param message what went wrong
 */
open class KlarnaMobileSDKError(val message: String)
