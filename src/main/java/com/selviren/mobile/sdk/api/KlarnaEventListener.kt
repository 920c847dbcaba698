package com.selviren.mobile.sdk.api

/**
 * Receives the events the web side sends to the merchant.
 */
fun interface KlarnaEventListener {

    /**
     * Called for each merchant event with its [eventName] and its [eventBody], if the event has one.
     */
    fun onEvent(eventName: String, eventBody: String?)
}
