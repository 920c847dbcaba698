/*
 * Reads and writes strings in the SDK-mode preferences file, with the key prefix applied to every
 * key.
 */
package com.selviren.mobile.sdk.storage

internal class SdkPreferences {
    private val store = SharedPreferencesStore(SharedPreferencesStore.PrefsMode.SDK)

    internal fun putString(key: String, value: String?): String? {
        return store.putString(key, value, prefixed = true)
    }

    internal fun getString(key: String): String? {
        return store.getString(key, prefixed = true)
    }
}
