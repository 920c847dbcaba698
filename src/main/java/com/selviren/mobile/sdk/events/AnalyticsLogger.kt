/*
 * Writes analytics events to the Android log on a background dispatcher, tagged with the logging
 * component's class name, and never lets a failure reach the caller.
 */
package com.selviren.mobile.sdk.events

import android.util.Log
import com.selviren.mobile.sdk.analytics.event.AnalyticsEvent
import com.selviren.mobile.sdk.component.CoroutineDispatchers
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.util.ComponentDelegate
import com.selviren.mobile.sdk.util.GsonProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Builds analytics events and writes each one, as JSON of [AnalyticsEvent.toMap], to the log
 * output. Events are sent nowhere else.
 *
 * @param component the component the events are logged for; its class names the log tag
 */
internal class AnalyticsLogger(component: SdkComponent?) {

    private val component by ComponentDelegate(component)

    /**
     * Builds the event off the main thread and writes it to the log.
     */
    fun log(builder: AnalyticsEvent.Builder) {
        // Each call starts its own coroutine, so log returns at once, and events logged close
        // together may be written in a different order.
        CoroutineScope(CoroutineDispatchers.IO).launch {
            try {
                val event = builder.build()
                // Without a component, the tag falls back to AnalyticsLogger.
                val tag = component?.javaClass?.simpleName ?: "AnalyticsLogger"
                Log.d(tag, "${event.name}: ${GsonProvider.toJson(event.toMap())}")
            } catch (throwable: Throwable) {
                logError("Failed to log analytics event ${builder.name}, error: ${throwable.message}")
            }
        }
    }
}
