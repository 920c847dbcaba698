/*
 * Gives implementing types a default JSON form from GsonProvider serialization.
 */
package com.selviren.mobile.sdk.options

import com.selviren.mobile.sdk.util.GsonProvider

interface JsonConvertible {
    fun toJson(): String = GsonProvider.toJson(this)
}
