/*
 * Parses and orders dotted numeric versions, with missing parts counted as zero.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.sdk

/**
 * A "major.minor.patch" version; versions compare part by part.
 */
internal data class Version(val major: Int, val minor: Int, val patch: Int) : Comparable<Version> {

    /**
     * Major first, then minor, then patch: 2.0.0 is greater than 1.9.9.
     */
    override fun compareTo(other: Version): Int =
        compareValuesBy(this, other, Version::major, Version::minor, Version::patch)

    override fun toString(): String = "$major.$minor.$patch"

    companion object {

        /**
         * Parses "x.y.z"; a missing minor or patch part counts as 0. Null if [value] is null or not
         * such a version.
         */
        fun parse(value: String?): Version? {
            val parts = value?.trim()?.split(".") ?: return null
            if (parts.size > 3) return null
            // The return exits parse with null on any non-numeric part, such as the empty middle
            // part of "1..2".
            val numbers = parts.map { it.toIntOrNull() ?: return null }
            return Version(numbers[0], numbers.getOrElse(1) { 0 }, numbers.getOrElse(2) { 0 })
        }
    }
}
