package com.selviren.mobile.sdk.util

import org.json.JSONArray

/** Converts a [Collection]'s elements to a [JSONArray] */
internal fun <T> Collection<T>.toJsonArray(): JSONArray {
    val jsonArray = JSONArray()
    // Elements keep the collection's iteration order and are put unconverted.
    forEach { value ->
        jsonArray.put(value)
    }
    return jsonArray
}
