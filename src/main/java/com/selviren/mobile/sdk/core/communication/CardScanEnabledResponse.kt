package com.selviren.mobile.sdk.core.communication

/**
 * Whether card scanning is enabled, sent to the page as JSON under the id of its request.
 */
internal data class CardScanEnabledResponse(val id: String?, val enabled: Boolean)
