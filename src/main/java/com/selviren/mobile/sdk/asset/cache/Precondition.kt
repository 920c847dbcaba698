/*
 * Holds a Last-Modified value, which Gson reads and writes under that key, and converts it to and
 * from a Date in the English HTTP date pattern, returning null instead of throwing when this
 * fails.
 */
package com.selviren.mobile.sdk.asset.cache

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal data class Precondition(
    @SerializedName("Last-Modified")
    val lastModified: String
) {

    companion object Factory {

        fun fromDate(date: Date): Precondition? {
            try {
                return Precondition(
                    lastModified = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).format(date)
                )
            } catch (thr: Throwable) {
                return null
            }
        }
    }

    fun toDate(): Date? {
        try {
            val formatter = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH)
            // Parsing starts at the beginning of the text and may ignore trailing characters.
            return formatter.parse(lastModified)
        } catch (thr: Throwable) {
        }

        return null
    }
}
