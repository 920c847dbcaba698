/*
 * Wraps a component's runtime class name as an analytics payload under the SOURCE key.
 */
package com.selviren.mobile.sdk.common.analytics.payload.component

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.payload.Payload

/**
 * The component an event comes from.
 */
internal data class ComponentSource(
    val className: String?
) : Payload {

    override val key = BridgeKeys.SOURCE

    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.CLASS_NAME to className
    )

    /**
     * Uses the runtime class, so an AssetManager source yields
     * "com.selviren.mobile.sdk.asset.AssetManager", and a null component yields a null class name.
     */
    companion object {
        /** Takes the class name of [component]. */
        fun create(component: SdkComponent?) = ComponentSource(component?.let { it::class.java.name })
    }
}
