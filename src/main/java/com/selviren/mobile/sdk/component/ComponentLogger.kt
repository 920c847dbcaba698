/*
 * Tags an analytics event builder with its source's runtime class name, then sends it through the
 * component's own event sender when one is found, or through the global analytics manager
 * otherwise.
 */
package com.selviren.mobile.sdk.component

import com.selviren.mobile.sdk.analytics.AnalyticsManager
import com.selviren.mobile.sdk.analytics.event.AnalyticsEvent

internal object ComponentLogger {

    fun logWithSource(
        component: SdkComponent?,
        builder: AnalyticsEvent.Builder,
        source: Any? = component,
    ) {
        // The source defaults to the component, so passing null for it skips the loggedFrom extra.
        if (source != null) {
            builder.addExtra("loggedFrom" to source::class.java.name)
        }

        if (component != null) {
            val eventLogging = component.eventSender

            if (eventLogging != null) {
                eventLogging.log(builder)
                return
            }
        }
        AnalyticsManager.log(builder)
    }
}
