/*
 * Holds two fixed overlay values: a float offset and a long duration.
 */
package com.selviren.mobile.sdk.fullscreen

internal object OverlayConstants {
    const val HIDDEN_OFFSET = -500f
    const val ANIMATION_DURATION_MS = 250L
}
