package com.selviren.mobile.sdk.core.analytics.helpers

import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.analytics.event.AnalyticsEvent

/**
 * Builders of analytics events.
 */
internal object AnalyticsEvents {

/**
 * Creates a new analytic event builder with the given name and log level, [Events.Severity.Debug] by default.
 *
 * @param name The full name of the event.
 * @param level The log level for the event (debug, info, error).
 * @return The analytic event builder to add properties on the event.
 * @see AnalyticsEvent
 */
internal fun createEvent(name: String, level: Events.Severity = Events.Severity.Debug): AnalyticsEvent.Builder =
    AnalyticsEvent.Builder(name, level)

/**
 * Creates an analytic event builder from the name and the severity of the given event type.
 */
internal fun createEventFromEntry(entryEvent: Events.EventType): AnalyticsEvent.Builder =
    with(entryEvent) {
        // The when has no else branch, so a new Events.Severity value will not compile until it is
        // mapped here. Only the event's name and severity carry over into the builder.
        when (severity) {
            Events.Severity.Debug -> AnalyticsEvent.debug(eventName)
            Events.Severity.Info -> AnalyticsEvent.info(eventName)
            Events.Severity.Error -> AnalyticsEvent.error(eventName)
        }
    }

/**
 * Creates an internal-error event builder; the name and message go into its error payload.
 *
 * @param eventName The name of the error.
 * @param message The error message.
 * @return The analytic event builder to add properties on the event.
 * @see AnalyticsEvent
 */
internal fun createNamedEvent(eventName: String, message: String?): AnalyticsEvent.Builder =
    AnalyticsEvent.internalError(eventName, message)
}
