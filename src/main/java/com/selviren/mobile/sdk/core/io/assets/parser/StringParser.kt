package com.selviren.mobile.sdk.core.io.assets.parser

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.util.ComponentDelegate

/**
 * A basic implementation of [Parser] for `String` type.
 */
internal class StringParser(parentComponent: SdkComponent?) : Parser<String> {

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    /**
     * Returns the given [String] unchanged.
     */
    override fun serialize(value: String?): String? {
        return value
    }

    /**
     * A method to convert a [String] into a [String].
     */
    override fun deserialize(value: String?): String? {
        // Identity conversion: a parsed string asset holds the same text as both its value and its
        // raw data, and null gives no asset.
        return value
    }
}
