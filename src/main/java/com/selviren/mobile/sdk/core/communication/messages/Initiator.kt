package com.selviren.mobile.sdk.core.communication.messages

/**
 * Initiators of an action, each with the label sent over the bridge.
 */
internal enum class Initiator(val label: String) {
    /**
     * Send label over the bridge, not name. They differ, for example COMPONENT versus "component".
     */
    COMPONENT("component"),
    USER("user"),
    HIDE_ON_URL("hideOnUrl"),
    THREEDS("3ds"),
    EXTERNAL_APP("externalApp");
}
