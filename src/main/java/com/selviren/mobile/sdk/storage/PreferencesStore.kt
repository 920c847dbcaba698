/*
 * Defines string key-value storage where each call chooses whether the key is prefixed.
 */
package com.selviren.mobile.sdk.storage

internal interface PreferencesStore {

    fun putString(key: String, value: String?, prefixed: Boolean): String?

    fun getString(key: String, prefixed: Boolean): String?

    fun getAll(): Map<String, String>?
}
