package com.selviren.mobile.sdk.core.io.assets.parser

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.asset.cache.AssetData

/**
 * An interface for Parsers.
 */
internal interface Parser<T> : SdkComponent {

    /**
     * A method for converting a model of type [T] to string.
     */
    fun serialize(value: T?): String?

    /**
     * A method for converting a string to an object of type [T].
     */
    fun deserialize(value: String?): T?

    /**
     * A method to parse a json string into asset data.
     */
    fun parseAsset(json: String?): AssetData<T>? {
        // A null or unparsable string gives null instead of an AssetData; on success the raw json
        // is kept next to the parsed value.
        return deserialize(json)?.let {
            AssetData(it, json)
        }
    }

    /**
     * A method to convert an object of type [T] into asset data.
     */
    fun wrapAsset(value: T): AssetData<T> {
        // The value is always wrapped, even when serialize returns null for it.
        return AssetData(value, serialize(value))
    }
}
