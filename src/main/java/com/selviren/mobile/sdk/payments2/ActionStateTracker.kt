package com.selviren.mobile.sdk.payments2

import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView
import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.core.analytics.model.payload.PaymentActionPayload
import com.selviren.mobile.sdk.constants.LifecycleStage
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.di.logWithSource
import com.selviren.mobile.sdk.logging.logDebug
import com.selviren.mobile.sdk.util.StringUtils
import com.selviren.mobile.sdk.util.ComponentDelegate

/**
 * Tracks one ActionState per LifecycleStage and holds its parent only weakly.
 */
internal class ActionStateTracker(
    parentComponent: SdkComponent?,
) : SdkComponent {

    /**
     * Stores and provides reference to the [parentComponent] as weak reference.
     */
    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    /**
     * Keeps track of the actions and their states.
     */
    private val stateMap = mutableMapOf<LifecycleStage, ActionState>(
        *LifecycleStage.entries
            .map { action -> action to ActionState.IDLE }
            .toTypedArray(),
    )

    /**
     * Updates the state of the provided action.
     * @param action The action whose state is to be updated. If the action is unknown, the method returns without changes.
     * @param newState The new state to be set for the action.
     */
    fun updateState(action: LifecycleStage, newState: ActionState) {
        // All reads and writes through updateState share this lock.
        synchronized(stateMap) {
            // Any exception thrown here is swallowed. If it happens before the assignment, the old
            // state stays.
            try {
                // Every LifecycleStage entry starts as IDLE, so this return only triggers for a
                // stage missing from the map.
                val oldState = stateMap[action] ?: return
                // PENDING followed by PENDING means the action was called again before its result
                // arrived. It is logged and reported, and the state is still set.
                if (oldState == ActionState.PENDING && newState == ActionState.PENDING) {
                    val caller = KlarnaPaymentView::class.java.simpleName
                    caller.logDebug("Klarna's ${StringUtils.formatName(action.name)}() method was called multiple times while its result is pending.")

                    logWithSource(
                        AnalyticsEvents
                            .createEventFromEntry(Events.EventType.PAYMENT_ACTION_REQUEST_PENDING)
                            .addPayload(PaymentActionPayload.create(action))
                    )
                }
                // Any transition is accepted; no order between states is enforced.
                stateMap[action] = newState
            } catch (error: Throwable) {
                // Failures while updating the state are ignored
            }
        }
    }

    /**
     * Retrieves the state of the provided action.
     *
     * @param action The action whose state is to be retrieved.
     * @return The current state of the action, or null if the action is not found.
     */
    fun getState(action: LifecycleStage): ActionState? {
        return stateMap[action]
    }
}
