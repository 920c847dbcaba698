/*
 * Enumerates three overlay placements, each paired with its lowercase string value.
 */
package com.selviren.mobile.sdk.fullscreen

enum class OverlayPosition(val value: String) {
    Top("top"),
    Bottom("bottom"),
    Full("full")
}
