package com.selviren.mobile.sdk.component.controller.fullscreen

import com.selviren.mobile.sdk.fullscreen.OverlayOptions
import com.selviren.mobile.sdk.fullscreen.OverlayState

/**
 * State of the moving fullscreen, kept by the bridge controller.
 */
internal typealias BridgeState = OverlayState

/**
 * Layout options of the separate fullscreen dialog.
 */
internal typealias FullscreenConfiguration = OverlayOptions
