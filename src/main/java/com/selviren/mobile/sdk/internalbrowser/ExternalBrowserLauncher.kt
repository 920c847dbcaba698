/*
 * Opens a URI in an external app by sending an ACTION_VIEW intent from the shared application
 * object, and turns launch failures into log lines and analytics events instead of letting them
 * propagate. The launcher is an SdkComponent whose parent link is held by a ComponentDelegate, and
 * it passes itself as the source component when it logs events.
 */
package com.selviren.mobile.sdk.internalbrowser

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.component.ComponentLogger
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.util.ComponentDelegate
import java.net.URISyntaxException

/**
 * A util class that is used to open the default external browser
 */
internal class ExternalBrowserLauncher : SdkComponent {

    private val parentComponentDelegate = ComponentDelegate<SdkComponent>()
    override var parentComponent: SdkComponent? by parentComponentDelegate

    fun openExternalBrowser(uri: Uri) {
        // When no application is set, nothing is launched and nothing is logged.
        KlarnaMobileSDKCommon.application?.let {
            try {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // startActivity is called on a non-Activity context here, and Android requires
                // NEW_TASK for such launches.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                it.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val errorDescription =
                    "ActivityNotFoundException was thrown when trying to resolve url for external browser. error: ${e.message}"
                logError("$errorDescription\nurl: $uri")
                // Reported as an "externalActivityNotFound" event, with the URI added as the "url"
                // parameter.
                ComponentLogger.logWithSource(
                    component = this,
                    builder = AnalyticsEvents
                        .createNamedEvent(
                            eventName = "externalActivityNotFound",
                            message = errorDescription
                        )
                        .withParams(mapOf("url" to uri.toString()))
                )
            } catch (e: URISyntaxException) {
                val errorDescription =
                    "URISyntaxException was thrown when trying to resolve url for external browser. error: ${e.message}"
                logError("$errorDescription\nurl: $uri")
                ComponentLogger.logWithSource(
                    component = this,
                    builder = AnalyticsEvents
                        .createNamedEvent(
                            eventName = "externalBrowserUriSyntaxException",
                            message = errorDescription
                        )
                        .withParams(mapOf("url" to uri.toString()))
                )
            } catch (e: Throwable) {
                // Any other failure is only written to the local log, with no analytics event.
                logError("Failed to open external activity when trying to resolve url ($uri) for external browser. error: ${e.message}")
            }
        }
    }

}
