/*
 * Carries mutable overlay settings; all except placement may be null.
 */
package com.selviren.mobile.sdk.fullscreen

internal class OverlayOptions(
    var placement: String,
    var initialHeight: Float?,
    var background: String?,
    var canDismiss: Boolean?,
    var canScroll: Boolean?
)
