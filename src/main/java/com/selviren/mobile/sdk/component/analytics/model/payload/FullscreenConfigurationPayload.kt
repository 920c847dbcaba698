/*
 * Copies the five options of a fullscreen configuration into an analytics payload whose map values
 * are all strings.
 */
package com.selviren.mobile.sdk.component.analytics.model.payload

import com.selviren.mobile.sdk.component.controller.fullscreen.FullscreenConfiguration
import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.payload.Payload

/**
 * The options a fullscreen was asked to show with.
 */
internal data class FullscreenConfigurationPayload(
    val placement: String?,
    val initialHeight: Float?,
    val background: String?,
    val canScroll: Boolean?,
    val canDismiss: Boolean?
) : Payload {

    override val key = BridgeKeys.FULLSCREEN_CONFIGURATION

    /**
     * Numbers and flags become their toString form, so an initialHeight of 0.5 gives "0.5" and
     * canScroll true gives "true"; a null option keeps its key with a null value.
     */
    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.PLACEMENT to placement,
        BridgeKeys.INITIAL_HEIGHT to initialHeight?.toString(),
        BridgeKeys.BACKGROUND to background,
        BridgeKeys.CAN_SCROLL to canScroll?.toString(),
        BridgeKeys.CAN_DISMISS to canDismiss?.toString()
    )

    /**
     * A null configuration gives a payload with all five fields null.
     */
    companion object {
        /** Takes the options of [configuration]; null values without one. */
        fun from(configuration: FullscreenConfiguration?) = FullscreenConfigurationPayload(
            placement = configuration?.placement,
            initialHeight = configuration?.initialHeight,
            background = configuration?.background,
            canScroll = configuration?.canScroll,
            canDismiss = configuration?.canDismiss
        )
    }
}
