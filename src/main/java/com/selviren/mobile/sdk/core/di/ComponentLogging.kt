/*
 * Forwards analytics events to ComponentLogger.logWithSource, either from an explicit component
 * that may be null or from the receiving component. The JvmName keeps the extension apart from the
 * top-level function, because both would compile to the same JVM signature.
 */
package com.selviren.mobile.sdk.core.di

import com.selviren.mobile.sdk.analytics.event.AnalyticsEvent
import com.selviren.mobile.sdk.component.ComponentLogger
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.logging.logError

/** Logs [event] through [sdkComponent]'s event sender, or globally when there is none. */
internal fun logWithSource(sdkComponent: SdkComponent?, event: AnalyticsEvent.Builder) =
    ComponentLogger.logWithSource(sdkComponent, event)

/** Logs [event] through this component's event sender, or globally when there is none. */
@JvmName("logWithSourceFrom")
internal fun SdkComponent.logWithSource(event: AnalyticsEvent.Builder) = ComponentLogger.logWithSource(this, event)

/** Writes [message] to the error log and logs it as the event [errorName] through this component. */
internal fun SdkComponent.logFailure(errorName: String, message: String) {
    // Writes the error log first, then sends the same text as a named event.
    logError(message)
    ComponentLogger.logWithSource(this, AnalyticsEvents.createNamedEvent(errorName, message))
}
