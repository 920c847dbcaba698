/*
 * Holds the fixed string names of the message bridge's events as internal compile-time constants,
 * so each use shares one spelling.
 */
package com.selviren.mobile.sdk.core.communication.messages

/**
 * Names of the events of the message bridge.
 */
internal object BridgeEvents {
    const val RECEIVER_ADDED = "ReceiverAdded"
    const val RECEIVER_REMOVED = "ReceiverRemoved"
    const val MESSAGE_POSTED = "MessagePosted"
    const val ENDPOINTS_REPORTED = "EndpointsReported"
    const val MESSAGE_BRIDGE_WILL_START = "MessageBridgeWillStart"
    const val MESSAGE_BRIDGE_ALREADY_RUNNING = "MessageBridgeAlreadyRunning"
}
