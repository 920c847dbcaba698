package com.selviren.mobile.sdk.core.communication.messages

/**
 * Directions in which an action can be sent.
 */
internal object ActionDirections {
    /**
     * Each value is named after the side that receives the action.
     */
    const val ACTION_TO_COMPONENT = "actionToComponent"
    const val ACTION_TO_NATIVE = "actionToNative"
}
