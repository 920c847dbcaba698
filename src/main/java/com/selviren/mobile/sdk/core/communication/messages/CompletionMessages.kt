package com.selviren.mobile.sdk.core.communication.messages

/**
 * Completion values sent over the bridge.
 */
internal object CompletionMessages {
    const val COMPLETED = "completed"
    /**
     * Same string as Initiator.HIDE_ON_URL.label.
     */
    const val HIDE_ON_URL = "hideOnUrl"
}
