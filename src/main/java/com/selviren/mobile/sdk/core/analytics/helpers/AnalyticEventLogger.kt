package com.selviren.mobile.sdk.core.analytics.helpers

import com.selviren.mobile.sdk.analytics.AnalyticsManager
import com.selviren.mobile.sdk.analytics.event.AnalyticsEvent

/**
 * Logs the analytic event, adding the class name of the caller to it.
 *
 * @param builder The builder object to create the analytics event object.
 * @param caller The caller object whose class name is added to the logged analytics event.
 */
@Deprecated(
    "Use AnalyticsManager.log() if possible",
    ReplaceWith("AnalyticsManager.log(builder)")
)
/**
 * By default the receiver is recorded as the caller. Pass another object to attribute the event to
 * it, or null to omit the tag.
 */
internal fun Any.logAnalyticEvent(builder: AnalyticsEvent.Builder, caller: Any? = this) {
    caller?.let {
        // Uses the JVM class name, so it is package-qualified.
        val className = it::class.java.name
        builder.addExtra(Pair("loggedFrom", className))
    }
    AnalyticsManager.log(builder)
}
