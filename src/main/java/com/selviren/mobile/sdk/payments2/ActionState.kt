/*
 * The declaration order IDLE, PENDING, FINISHED follows an action's lifecycle.
 */
package com.selviren.mobile.sdk.payments2

/**
 * State of a payment action: IDLE until called, PENDING while its result is outstanding,
 * FINISHED once the result arrived.
 */
internal enum class ActionState {
    IDLE,
    PENDING,
    FINISHED
}
