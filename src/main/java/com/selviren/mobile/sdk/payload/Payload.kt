package com.selviren.mobile.sdk.payload

/**
 * One section of an analytics event.
 */
internal interface Payload {

    /** The section name under which [toMap] is stored in the event. */
    val key: String

    /** The section's values; null values are kept. */
    fun toMap(): Map<String, String?>
}
