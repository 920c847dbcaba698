/*
 * Tests the news app's activities, push service and page bridge under Robolectric against a
 * PublisherBackend started for each test. Its address goes into the ApiAdapter host property
 * before each test and is cleared after. startMain waits for the first page load. registerDevice
 * waits until the backend and the shared preferences both hold the token. JavaScriptWebInterface
 * methods are called directly, as the page would call them. Assertions read the preferences, the
 * backend's device and read records, and Robolectric's shadows.
 */
package eu.zalvania.lab.ntmwrapp

import android.app.AlertDialog
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebView
import com.google.firebase.messaging.RemoteMessage
import eu.zalvania.lab.ntmwrapp.activities.ExternalURLActivity
import eu.zalvania.lab.ntmwrapp.activities.MainActivity
import eu.zalvania.lab.ntmwrapp.app.Constants
import eu.zalvania.lab.ntmwrapp.device.apiCalls.ApiAdapter
import eu.zalvania.lab.ntmwrapp.pushMessages.PushMessageService
import eu.zalvania.lab.ntmwrapp.stubs.PublisherBackend
import eu.zalvania.lab.ntmwrapp.webViews.JavaScriptWebInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * The trailing slash matters because message paths are appended to it; site + "nyheter/1"
     * gives the article URL.
     */
    private val site = "https://site.test/"
    private val backend = PublisherBackend(site)
    /**
     * Getters rather than stored values, so every read goes to the current test's application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)

    @Before fun startBackend() { System.setProperty(ApiAdapter.API_HOST_PROPERTY, backend.start()) }

    @After fun stopBackend() {
        System.clearProperty(ApiAdapter.API_HOST_PROPERTY)
        backend.stop()
    }

    private fun startMain(intent: Intent = Intent(app, MainActivity::class.java)): Pair<MainActivity, WebView> {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        waitFor { shadowOf(webView).lastLoadedUrl != null }
        return activity to webView
    }


    /**
     * The wait needs both the backend record and the preferences to hold this token, so the
     * identifier read afterwards belongs to this registration.
     */
    private fun registerDevice(token: String): String {
        Robolectric.setupService(PushMessageService::class.java).onNewToken(token)
        waitFor { backend.devices.values.any { it.deviceToken == token } && prefs.getString("deviceToken", "") == token }
        return prefs.getString("identifier", "")!!
    }

    /**
     * With the backend up, the site from its settings is loaded and kept as baseUrl, and the page
     * interface is attached. Accepting the location dialog requests fine location once the looper
     * has run.
     */
    @Test fun startOpensTheSiteFromSettingsAndAsksForLocation() {
        val (activity, webView) = startMain()
        assertEquals(site, shadowOf(webView).lastLoadedUrl)
        assertEquals(site, prefs.getString("baseUrl", null))
        assertTrue(shadowOf(webView).getJavascriptInterface(MainActivity.JS_INTERFACE_NAME) is JavaScriptWebInterface)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(Constants.Location_Permission_Msg, shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Constants.REQUEST_PERMISSIONS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    /**
     * With the backend stopped before start, the built-in MAIN_URL is loaded. A host-lookup error
     * on the main frame then shows the error toast without finishing the activity.
     */
    @Test fun withoutSettingsTheMainUrlOpensAndAFailedPageShowsTheErrorText() {
        backend.stop()
        val (activity, webView) = startMain()
        assertEquals(Constants.MAIN_URL, shadowOf(webView).lastLoadedUrl)
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        }
        shadowOf(webView).webViewClient.onReceivedError(webView, mainFrameRequest(Constants.MAIN_URL), error)
        assertEquals(Constants.URL_ERROR_MSG, ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    /**
     * Login stores a nonzero userID both locally and on the backend's device record, and logOut
     * returns both to zero.
     */
    @Test fun loginAndLogoutFromPageReachTheCrmAndAreKept() {
        val identifier = registerDevice("push-1")
        val (activity, _) = startMain()
        JavaScriptWebInterface(activity).getJwtToken("jwt-abc")
        waitFor { prefs.getInt("userID", 0) != 0 }
        assertEquals(prefs.getInt("userID", 0), backend.devices[identifier]!!.userID)
        JavaScriptWebInterface(activity).logOut("")
        waitFor { prefs.getInt("userID", -1) == 0 }
        assertEquals(0, backend.devices[identifier]!!.userID)
    }

    /**
     * An identifier the backend does not know makes the login update fail. The error is logged
     * under userStatusUpdater, and the stored userID and identifier stay as they were.
     */
    @Test fun anUnsuccessfulCrmAnswerLeavesTheRecordAsItWas() {
        prefs.edit().putString("identifier", "unknown-device").putInt("userID", 7).commit()
        val (activity, _) = startMain()
        activity.updateLoginStatus("jwt")
        waitFor { ShadowLog.getLogsForTag("userStatusUpdater").any { it.msg.startsWith("Error in user login response") } }
        assertEquals(7, prefs.getInt("userID", 0))
        assertEquals("unknown-device", prefs.getString("identifier", null))
    }

    @Test fun shareSendsTheCurrentPageUrlThroughAChooser() {
        val (activity, _) = startMain()
        JavaScriptWebInterface(activity).shareArticle("")
        // The looper is idled before the started chooser is read. The text of its wrapped send
        // intent is the page URL, here the site itself.
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(site, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    /**
     * A second token updates the same backend record instead of adding one, and the stored
     * identifier does not change.
     */
    @Test fun aNewTokenAddsTheDeviceThenUpdatesTheSameOne() {
        val identifier = registerDevice("push-1")
        assertEquals(1, backend.devices.size)
        registerDevice("push-2")
        assertEquals(1, backend.devices.size)
        assertEquals("push-2", backend.devices[identifier]!!.deviceToken)
        assertEquals(identifier, prefs.getString("identifier", null))
    }

    @Test fun pushMessageNotifiesAndOpensTheArticleAndReportsTheRead() {
        // baseUrl is set by hand because no activity has run yet. The notification's intent
        // carries the site plus the message url.
        prefs.edit().putString("baseUrl", site).commit()
        val message = RemoteMessage.Builder("sender")
            .addData("body", "Ny artikel").addData("url", "nyheter/1").addData("messageID", "m-1").build()
        Robolectric.setupService(PushMessageService::class.java).onMessageReceived(message)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Ny artikel", shadowOf(notification).contentTitle)
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(site + "nyheter/1", opened.getStringExtra("url"))

        // Starting MainActivity with that intent loads the article and reports the read with the
        // message's id.
        val (_, webView) = startMain(opened)
        assertEquals(site + "nyheter/1", shadowOf(webView).lastLoadedUrl)
        waitFor { backend.reads.isNotEmpty() }
        assertEquals("m-1", backend.reads.single()["messageID"].asString)
    }

    /**
     * Same-site links stay in the web view (false). Others return true and start
     * ExternalURLActivity, which loads the link and can share as well.
     */
    @Test fun linksLeavingTheSiteOpenInExternalUrlActivity() {
        val (activity, webView) = startMain()
        val client = shadowOf(webView).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(webView, mainFrameRequest(site + "sport")))
        assertTrue(client.shouldOverrideUrlLoading(webView, mainFrameRequest("https://other.test/a")))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ExternalURLActivity::class.java.name, started.component!!.className)
        val external = Robolectric.buildActivity(ExternalURLActivity::class.java, started).setup().get()
        assertEquals("https://other.test/a", shadowOf(external.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        JavaScriptWebInterface(external).shareArticle("")
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(shadowOf(external).nextStartedActivity)
    }
}
