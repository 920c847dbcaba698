/*
 * Gives the SDK one identifier per installation: it reads a UUID from SDK-mode shared preferences
 * and writes a new one on first use, so later reads find it. The application context on
 * KlarnaMobileSDKCommon must be set before calling, or a fixed fallback is returned.
 */
package com.selviren.mobile.sdk.component.controller

import android.content.Context
import com.selviren.mobile.R
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.storage.SharedPreferencesStore
import com.selviren.mobile.sdk.logging.logError
import java.util.UUID

internal class DeviceIdentifier {

    internal companion object {
        /**
         * Returns, as a String, a UUID stored in SharedPreferencesStore under the key
         * [R.string.shared_prefs_app_id_key_klarna_inapp_sdk]. If none is stored yet,
         * a new one is generated and stored. Without an application context
         * "invalidApplicationId" is returned.
         */
        internal fun deviceIdentifier(): String {
            val applicationContext: Context? =
                KlarnaMobileSDKCommon.application?.applicationContext

            return applicationContext?.let {

                val sharedPrefsStore = SharedPreferencesStore(SharedPreferencesStore.PrefsMode.SDK)

                // Both the read and the write use the same resource key with prefixed = false; if
                // they differed, the stored value would never be found and every call would
                // generate a new UUID.
                var applicationId = sharedPrefsStore.getString(
                    key = applicationContext.getString(R.string.shared_prefs_app_id_key_klarna_inapp_sdk)
                        ?: "",
                    prefixed = false
                )
                // This block runs only when nothing is stored, and its putString result is
                // discarded; the block returns the var applicationId below.
                applicationId ?: run {
                    applicationId = UUID.randomUUID().toString()

                    sharedPrefsStore.putString(
                        key = applicationContext.getString(R.string.shared_prefs_app_id_key_klarna_inapp_sdk)
                            ?: "",
                        value = applicationId,
                        prefixed = false
                    )
                }
                applicationId
            } ?: run {
                // Nothing is read or written here, so callers get a constant string rather than
                // null.
                logError("NativeFunctionsController deviceIdentifier: Lost application context")
                "invalidApplicationId"
            }
        }
    }
}
