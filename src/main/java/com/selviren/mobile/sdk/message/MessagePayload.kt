/*
 * Reads typed values from a map of bridge message params, one fixed key per property. Boolean
 * values go through Kotlin's String.toBoolean, which is true only for "true" in any case, so any
 * other text reads as false. Defaults differ: a missing isFatal counts as fatal (true), a missing
 * isPublic counts as private (false), and showForm, approved and finalizeRequired stay null when
 * missing. An empty authorizationToken reads as null, and invalidFields is parsed with Gson as a
 * JSON array of strings.
 */
package com.selviren.mobile.sdk.message

import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.util.GsonProvider

/**
 * Reads action.
 */
internal val Map<String, String>.readAction: String?
    get() = this["action"]

/**
 * Reads error.
 */
internal val Map<String, String>.readError: String?
    get() = this["error"]

/**
 * Reads error message.
 */
internal val Map<String, String>.readErrorMessage: String?
    get() = this["message"]

/**
 * Reads if the error is Fatal or not.
 */
internal val Map<String, String>.readIsFatal: Boolean
    get() = this["isFatal"]?.toBoolean() ?: true

/**
 * Reads if this component should be considered public or private.
 */
internal val Map<String, String>.readIsPublic: Boolean
    get() = this["isPublic"]?.toBoolean() ?: false

/**
 * Reads authorization token.
 */
internal val Map<String, String>.readAuthorizationToken: String?
    get() = this["authorizationToken"]?.takeIf { it.isNotEmpty() }

/**
 * Reads if the component needed to be shown.
 */
internal val Map<String, String>.readShowForm: Boolean?
    get() = this["showForm"]?.toBoolean()

/**
 * Reads if the component has been approved or not.
 */
internal val Map<String, String>.readApproved: Boolean?
    get() = this["approved"]?.toBoolean()

/**
 * Reads if the component needed to be finalized.
 */
internal val Map<String, String>.readFinalizeRequired: Boolean?
    get() = this["finalizeRequired"]?.toBoolean()

/**
 * Reads invalid fields
 */
internal val Map<String, String>.readInvalidFields: List<String>?
    get() =
        this["invalidFields"]?.let { invalidFields ->
            try {
                // Expects a JSON array of strings: ["a","b"] gives a two-item list. A non-array
                // value or a literal null fails here and is caught below.
                GsonProvider.gson.fromJson(invalidFields, Array<String>::class.java).toList()
            } catch (throwable: Throwable) {
                // Every failure returns null, the same as a missing key, so callers cannot tell a
                // bad value from an absent one.
                logError("Failed to parse invalid field")
                // Because every Throwable is caught here, no exception ever leaves the getter.
                null
            }
        }
