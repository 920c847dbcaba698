package com.selviren.mobile.sdk.core.analytics.helpers

import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.analytics.event.AnalyticsEvent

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
 * Creates a new analytic event builder from a group and an event name.
 *
 * @param group The group of the event.
 * @param event The simple name of the event.
 * @return The analytic event builder to add properties on the event.
 * @see AnalyticsEvent
 */
internal fun createNamedEvent(group: String, event: String): AnalyticsEvent.Builder = AnalyticsEvent.named(group, event)
