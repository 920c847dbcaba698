/*
 * Gives the native message handlers role names as aliases, so callers refer to roles while the
 * classes behind those roles can be shared.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.fullscreen.message.EventDispatchHandler
import com.selviren.mobile.sdk.fullscreen.message.FullscreenMessageHandler
import com.selviren.mobile.sdk.fullscreen.message.InactiveMessageHandler

/**
 * Separate fullscreen: load, show, hide and height of the fullscreen dialog.
 */
internal typealias FullscreenHandler = FullscreenMessageHandler

/**
 * Merchant events to the added event listeners.
 */
internal typealias ListenerHandler = EventDispatchHandler

/**
 * Error, event, layout, lifecycle and session messages all resolve to the same class, so they
 * behave alike.
 */
internal typealias ErrorHandler = InactiveMessageHandler

internal typealias EventHandler = InactiveMessageHandler

internal typealias LayoutHandler = InactiveMessageHandler

internal typealias LifecycleHandler = InactiveMessageHandler

internal typealias SessionHandler = InactiveMessageHandler
