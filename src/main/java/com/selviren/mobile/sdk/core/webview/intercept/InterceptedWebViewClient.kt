package com.selviren.mobile.sdk.core.webview.intercept

/**
 * The client of web views the SDK creates: document links, bridge requests and load state.
 */
internal typealias InterceptedWebViewClient = DocumentWebViewClient
