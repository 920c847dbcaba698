package com.selviren.mobile.sdk.analytics

import com.selviren.mobile.sdk.analytics.event.AnalyticsEvent
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.events.AnalyticsLogger

/**
 * Creates analytics loggers and logs events that have no component to log them.
 */
internal object AnalyticsManager {

    /** Logger for events with no component. */
    private val logger = AnalyticsLogger(null)

    /** Creates a logger for [component]'s events. */
    fun create(component: SdkComponent?): AnalyticsLogger = AnalyticsLogger(component)

    /** Logs [builder]'s event with no component. */
    fun log(builder: AnalyticsEvent.Builder) = logger.log(builder)
}
