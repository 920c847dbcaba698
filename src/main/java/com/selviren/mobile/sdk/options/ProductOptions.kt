/*
 * Serializes optional init data so that a string holding a JSON object is embedded as a nested
 * object instead of an escaped string.
 */
package com.selviren.mobile.sdk.options

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.selviren.mobile.sdk.util.GsonProvider

internal data class ProductOptions(
    @SerializedName("klarnaInitData")
    var klarnaInitData: String? = null
) : JsonConvertible {

    override fun toJson(): String {
        return JsonObject().apply {
            // Anything that does not parse to a JsonObject is written as the raw string value.
            when (val element = GsonProvider.parseElement(klarnaInitData)) {
                is JsonObject -> add("klarnaInitData", element)
                else -> addProperty("klarnaInitData", klarnaInitData)
            }
        }.toString()
    }
}
