/*
 * Holds a scanned card's fields for the page; id is the only mutable field, so one response can be
 * readdressed to another request.
 */
package com.selviren.mobile.sdk.core.communication

/**
 * The result of a card scan, sent to the page as JSON under the id of its request.
 */
internal data class CardScanResponse(
    var id: String?,
    val cardNumber: String?,
    val cvv: String?,
    val expirationMonth: String?,
    val expirationYear: String?,
) {
    /**
     * Answer the request with [id].
     */
    fun updateId(id: String?) {
        this.id = id
    }
}
