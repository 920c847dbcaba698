package com.selviren.mobile.sdk.api

import android.app.Application

/**
 * Library-wide state shared by every integration.
 */
object KlarnaMobileSDKCommon {

    /** The host application; its context is used for assets, files and preferences. Null until set. */
    var application: Application? = null
}
