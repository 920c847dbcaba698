/*
 * Stores strings in an Android SharedPreferences file chosen by PrefsMode, with the file name read
 * from string resources once, at construction. Each operation goes through the application held by
 * KlarnaMobileSDKCommon and does nothing, or returns null, when that application is absent.
 * Prefixed calls prepend a prefix defined in resources, so the same key read with and without
 * prefixing addresses different entries.
 */
package com.selviren.mobile.sdk.storage

import android.content.Context
import androidx.core.content.edit
import com.selviren.mobile.R
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon

internal class SharedPreferencesStore(mode: PrefsMode) : PreferencesStore {

    internal companion object {
        /**
         * Empties the files of both modes; apply() writes asynchronously, so the data may still be
         * on disk when this returns.
         */
        fun clearAll() {
            KlarnaMobileSDKCommon.application?.let {
                for (mode in PrefsMode.values()) {
                    it.getSharedPreferences(resolveFileName(mode), Context.MODE_PRIVATE).edit().clear().apply()
                }
            }
        }

        private fun resolveFileName(mode: PrefsMode): String? {
            return KlarnaMobileSDKCommon.application?.run {
                when (mode) {
                    PrefsMode.SDK -> resources.getString(R.string.shared_prefs_sdk_file_klarna_inapp_sdk)
                    PrefsMode.KP -> resources.getString(R.string.shared_prefs_kp_file_klarna_inapp_sdk)
                }
            }
        }
    }

    enum class PrefsMode {
        SDK, KP
    }

    /**
     * Resolved only once, so if the application is not yet set at construction it stays null for
     * this object's lifetime.
     */
    private var fileName: String? = resolveFileName(mode)

    /**
     * Returns the given value whether or not anything was written, including when no application
     * is available.
     */
    override fun putString(key: String, value: String?, prefixed: Boolean): String? {
        KlarnaMobileSDKCommon.application?.let { context ->
            val prefix = if (prefixed) {
                context.resources.getString(R.string.shared_prefs_sdk_prefix_klarna_inapp_sdk)
            } else ""
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit {
                // A null value removes the key instead of storing null.
                if (value != null) {
                    putString(prefix + key, value)
                } else {
                    remove(prefix + key)
                }
            }
        }
        return value
    }

    override fun getString(key: String, prefixed: Boolean): String? {
        return KlarnaMobileSDKCommon.application?.let { context ->
            val prefix = if (prefixed) {
                context.resources.getString(R.string.shared_prefs_sdk_prefix_klarna_inapp_sdk)
            } else ""
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(prefix + key, null)
        }
    }

    override fun getAll(): Map<String, String>? {
        // The map is cast without inspecting its entries, so non-string values are not detected
        // here.
        return KlarnaMobileSDKCommon.application?.let { context ->
            @Suppress("UNCHECKED_CAST")
            return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).all as Map<String, String>
        }
    }
}
