package com.selviren.mobile.sdk.util

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser

/**
 * The library's shared [Gson] instance.
 */
internal object GsonProvider {

    /** The shared Gson instance. */
    val gson: Gson = Gson()

    /** Serialises [value] to JSON text with the shared instance. */
    fun toJson(value: Any?): String = gson.toJson(value)

    /** Parses [json] into a tree; null if it is null or not valid JSON. */
    fun parseElement(json: String?): JsonElement? = runCatching { JsonParser.parseString(json) }.getOrNull()
}
