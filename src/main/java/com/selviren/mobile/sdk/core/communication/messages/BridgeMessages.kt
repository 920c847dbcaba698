/*
 * Holds the string names of messages exchanged over the bridge as internal compile-time constants.
 * Many names have a partner whose value is the same name followed by Response. Others, such as the
 * logging, merchant event and focus scroll names, have no such partner in this object.
 */
package com.selviren.mobile.sdk.core.communication.messages

/**
 * Names of the messages exchanged over the bridge.
 */
internal object BridgeMessages {
    /**
     * Reply name for TEST_EXTERNAL_APP, which is declared last in this object rather than beside
     * it.
     */
    const val TEST_EXTERNAL_APP_RESPONSE = "testExternalAppResponse"
    const val OPEN_EXTERNAL_APP = "openExternalApp"
    const val OPEN_EXTERNAL_APP_RESPONSE = "openExternalAppResponse"
    const val PUT_DATA = "putData"
    const val PUT_DATA_RESPONSE = "putDataResponse"
    const val GET_DATA = "getData"
    const val GET_DATA_RESPONSE = "getDataResponse"
    const val TOGGLE_LOGGING = "toggleLogging"
    const val LOG_MESSAGE = "logMessage"
    /**
     * The 3-D Secure pair uses show and completed names instead of a Response suffix.
     */
    const val SHOW_3DS = "show3DSecure"
    const val COMPLETED_3DS = "completed3DSecure"
    const val MERCHANT_EVENT = "merchantEvent"
    const val HANDSHAKE = "handshake"
    const val HANDSHAKE_RESPONSE = "handshakeResponse"
    const val HEIGHT_CHANGED = "heightChanged"
    /**
     * Each of these four fullscreen view operations has a Response partner, declared below in the
     * same order.
     */
    const val FULLSCREEN_REPLACE_WEB_VIEW = "fullscreenReplaceWebView"
    const val FULLSCREEN_MOVE_WEB_VIEW = "fullscreenMoveWebView"
    const val FULLSCREEN_REPLACE_OVERLAY = "fullscreenReplaceOverlay"
    const val FULLSCREEN_RESTORE_WEB_VIEW = "fullscreenRestoreWebView"
    const val FULLSCREEN_REPLACE_WEB_VIEW_RESPONSE = "fullscreenReplaceWebViewResponse"
    const val FULLSCREEN_MOVE_WEB_VIEW_RESPONSE = "fullscreenMoveWebViewResponse"
    const val FULLSCREEN_REPLACE_OVERLAY_RESPONSE = "fullscreenReplaceOverlayResponse"
    const val FULLSCREEN_RESTORE_WEB_VIEW_RESPONSE = "fullscreenRestoreWebViewResponse"
    /**
     * Neither of the two load names has a Response partner in this object.
     */
    const val FULLSCREEN_LOAD_URL = "fullscreenLoadUrl"
    const val FULLSCREEN_LOAD_HTML = "fullscreenLoadHtml"
    const val FULLSCREEN_SHOW = "fullscreenShow"
    const val FULLSCREEN_SHOW_RESPONSE = "fullscreenShowResponse"
    const val FULLSCREEN_HIDE = "fullscreenHide"
    const val FULLSCREEN_HIDE_RESPONSE = "fullscreenHideResponse"
    const val BACK_BUTTON_PRESSED = "backButtonPressed"
    const val FOCUS_SCROLL = "focusScroll"
    const val SHOW_INTERNAL_BROWSER = "showInternalBrowser"
    const val SHOW_INTERNAL_BROWSER_RESPONSE = "showInternalBrowserResponse"
    const val HIDE_INTERNAL_BROWSER = "hideInternalBrowser"
    const val HIDE_INTERNAL_BROWSER_RESPONSE = "hideInternalBrowserResponse"
    /**
     * Unlike the show and hide internal browser names, these two have no Response partner.
     */
    const val OPEN_EXTERNAL_BROWSER = "openExternalBrowser"
    const val HIDE_ON_URL_INTERNAL_BROWSER = "hideOnUrlInternalBrowser"
    const val TEST_EXTERNAL_APP = "testExternalApp"
}
