package com.selviren.mobile.sdk.events

import com.selviren.mobile.sdk.analytics.event.AnalyticsEvent
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.util.ComponentDelegate

/**
 * A component that is able to post logs for its dedicated component events.
 *
 * @param parentComponent the parent of this component
 * @param logger the logger to log events
 */
internal class EventLoggingComponent(
    parentComponent: SdkComponent?,
    val logger: AnalyticsLogger
) : SdkComponent {

    override var parentComponent by ComponentDelegate(parentComponent)

    /**
     * Every log call goes through here, so each event carries this component's integrationContext
     * integration; with no integrationContext, null is passed to addSdk rather than the
     * call being skipped.
     */
    private fun applyComponentData(builder: AnalyticsEvent.Builder):
        AnalyticsEvent.Builder = builder.addSdk(integrationContext?.integration)

    /**
     * Send a log to the logger.
     *
     * @param builder the [AnalyticsEvent.Builder] instance which is used in order to create a log.
     */
    @Suppress("unused")
    fun log(builder: AnalyticsEvent.Builder) =
        logger.log(applyComponentData(builder))
}
