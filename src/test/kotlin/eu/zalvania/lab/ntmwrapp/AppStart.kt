/*
 * Runs the news app once against the local PublisherBackend and prints each outcome instead of
 * asserting it. The backend address goes into ApiAdapter's host property before MainActivity
 * starts. The activity loads the site, and a new push token is handed to PushMessageService, with
 * the test waiting until an identifier is stored. A push message is then delivered, and the posted
 * notification and the intent it opens are inspected. The property is cleared at the end so later
 * tests in the same process do not inherit it.
 */
package eu.zalvania.lab.ntmwrapp

import android.app.NotificationManager
import android.content.Context
import android.webkit.WebView
import com.google.firebase.messaging.RemoteMessage
import eu.zalvania.lab.ntmwrapp.activities.MainActivity
import eu.zalvania.lab.ntmwrapp.app.Constants
import eu.zalvania.lab.ntmwrapp.device.apiCalls.ApiAdapter
import eu.zalvania.lab.ntmwrapp.pushMessages.PushMessageService
import eu.zalvania.lab.ntmwrapp.stubs.PublisherBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The README's start: runs the app in Robolectric against the stubs/ backend and prints what it
 * did. `mvn -q test -Dtest=AppStart` (the push server's part is played by calling the service).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test fun start() {
        val backend = PublisherBackend("https://www.localpaper.example/")
        System.setProperty(ApiAdapter.API_HOST_PROPERTY, backend.start())
        val app = RuntimeEnvironment.getApplication()
        val prefs = app.getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webView = shadowOf(activity.findViewById<WebView>(R.id.webView))
        waitFor { webView.lastLoadedUrl != null }
        println("MainActivity opened ${webView.lastLoadedUrl} (baseUrl kept: ${prefs.getString("baseUrl", null)})")

        Robolectric.setupService(PushMessageService::class.java).onNewToken("push-token-1")
        // The empty default lets the wait end only once registration has stored a real identifier.
        waitFor { prefs.getString("identifier", "") != "" }
        println("Push token registered: backend has ${backend.devices.values}")

        Robolectric.setupService(PushMessageService::class.java).onMessageReceived(RemoteMessage.Builder("push")
            .addData("body", "Breaking news").addData("url", "news/1").addData("messageID", "42").build())
        // single() fails unless exactly one notification was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val opens = shadowOf(notification.contentIntent).savedIntent
        println("Notification posted: \"${shadowOf(notification).contentTitle}\" opens ${opens.getStringExtra("url")}")
        backend.stop()
        System.clearProperty(ApiAdapter.API_HOST_PROPERTY)
    }
}
