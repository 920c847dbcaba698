/*
 * Gson-mapped record of one feature version and whether it is enabled; its fields are mutable, so
 * the enabled flag can change in place.
 */
package com.selviren.mobile.sdk.webview.cache.apifeature

import com.google.gson.annotations.SerializedName

data class ApiFeature(
    @SerializedName("name")
    var name: String,
    @SerializedName("version")
    var version: Int,
    @SerializedName("enabled")
    var enabled: Boolean
)
