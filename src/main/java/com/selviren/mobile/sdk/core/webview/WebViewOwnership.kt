/*
 * Labels each bridged web view as primary owned, primary unowned or fullscreen.
 */
package com.selviren.mobile.sdk.core.webview

/**
 * Who owns a web view attached to the bridge.
 */
internal enum class WebViewOwnership {
    PRIMARYOWNED,
    PRIMARYUNOWNED,
    FULLSCREEN
}
