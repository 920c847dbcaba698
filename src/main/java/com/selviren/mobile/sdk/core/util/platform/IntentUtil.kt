/*
 * Starts activities for intents and lets each caller choose whether a missing target activity is
 * thrown or just logged as a false result.
 */
package com.selviren.mobile.sdk.core.util.platform

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import com.selviren.mobile.sdk.logging.logError

/**
 * Starts activities for intents.
 */
internal object IntentUtil {

    /**
     * Starts [intent] from [context] and returns true once it has been started.
     * When no activity handles it: with [catchNotFound], logs the failure for [source] and returns
     * false; otherwise the [ActivityNotFoundException] is thrown to the caller.
     */
    fun startIntent(context: Context, source: Any, intent: Intent, catchNotFound: Boolean): Boolean {
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            // Only ActivityNotFoundException is caught; any other exception from startActivity
            // reaches the caller even when catchNotFound is true.
            if (!catchNotFound) throw e
            source.logError("No activity found for intent ${intent.data}, error: ${e.message}")
            false
        }
    }
}
