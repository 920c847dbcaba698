package com.selviren.mobile.sdk.core.communication.messages

/**
 * Result status values sent over the bridge.
 */
internal object ResultStatuses {
    const val SUCCESS = "success"
    const val FAILURE = "failure"
    /**
     * Same string as CompletionMessages.COMPLETED.
     */
    const val COMPLETED = "completed"
    const val DISMISSED = "dismissed"
    const val OTHER = "other"
}
