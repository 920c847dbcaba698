package com.selviren.mobile.sdk.fullscreen

/**
 * Only placement is required. Every other option may be null.
 */
internal class OverlayOptions(
    var placement: String,
    var scale: Float?,
    var tag: String?,
    var closable: Boolean?,
    var animated: Boolean?
)
