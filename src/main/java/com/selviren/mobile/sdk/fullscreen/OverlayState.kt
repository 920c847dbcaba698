/*
 * Names four internal overlay states, with Gone as the first ordinal.
 */
package com.selviren.mobile.sdk.fullscreen

internal enum class OverlayState {
    Gone,
    ReplacedWebView,
    PresentingFullscreen,
    ReplacedOverlay
}
