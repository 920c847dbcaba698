/*
 * Robolectric tests of the internal browser, driven by messages that a MerchantPage posts as its
 * Checkout receiver. A show message makes the library start InternalBrowserActivity, and
 * startedBrowser takes that intent from the application's shadow and runs the activity. navigate
 * feeds URLs to its WebViewClient, and reply waits for the library's answer to Checkout. Each test
 * gets a new page in setUp, after the SDK application is set.
 */
package com.selviren.mobile.browser

import android.app.Activity
import android.content.Intent
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.core.natives.browser.ui.InternalBrowserActivity
import eu.zalvania.lab.ntmwrapp.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class BrowserTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var page: MerchantPage

    @Before fun setUp() {
        KlarnaMobileSDKCommon.application = app
        page = MerchantPage(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    /** The browser the library started, running. */
    private fun startedBrowser(): ActivityController<InternalBrowserActivity> {
        // Consumes the next started intent, so call it once per browser the library starts.
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(InternalBrowserActivity::class.java.name, intent.component!!.className)
        // setup() runs the activity up to resumed, so its WebView exists.
        return Robolectric.buildActivity(InternalBrowserActivity::class.java, intent).setup()
    }

    /** The last reply [action] sent to the page's receiver Checkout. */
    private fun reply(action: String): JSONObject {
        // Answers may come after the post returns, hence the wait. The last match is taken, so a
        // repeated action yields its newest reply.
        waitFor { page.sent.any { it.getString("action") == action } }
        return page.sent.last { it.getString("action") == action }.also {
            assertEquals("Native" to "Checkout", it.getString("sender") to it.getString("receiver"))
        }
    }

    private fun JSONObject.param(name: String) = getJSONObject("params").getString(name)

    @Test fun threeDSecureSessionFromMessageToCompleted() {
        page.postAction("show3DSecure", "3ds-1", mapOf(
            "mainUrl" to "https://acs.test/challenge", "successUrl" to "https://shop.test/3ds/ok",
            "failureUrl" to "https://shop.test/3ds/fail", "hideOnSuccess" to "true"
        ))
        assertEquals("true", reply("show3DSecureResponse").param("success"))
        val browser = startedBrowser().get()
        assertEquals("https://acs.test/challenge", shadowOf(browser.webView).lastLoadedUrl)

        // The success URL with a query added still counts. Navigation is overridden,
        // completed3DSecure carries the show message's id "3ds-1" with cause success, and
        // hideOnSuccess closes the browser.
        assertTrue(browser.navigate("https://shop.test/3ds/ok?session=1"))
        val completed = reply("completed3DSecure")
        assertEquals("3ds-1" to "success", completed.getString("messageId") to completed.param("cause"))
        assertTrue(browser.isFinishing)
    }

    @Test fun hideOnUrlMatchHidesTheBrowser() {
        page.postAction("showInternalBrowser", "b-1", mapOf("url" to "https://bank.test/login", "hideOnUrls" to """["https://shop.test/back"]"""))
        val browser = startedBrowser()
        // A URL outside hideOnUrls is left to the WebView and sends nothing.
        assertFalse(browser.get().navigate("https://bank.test/next"))
        assertTrue(page.sent.none { it.getString("action") == "hideOnUrlInternalBrowser" })

        // The cause is the full URL navigated to, query included.
        assertTrue(browser.get().navigate("https://shop.test/back?done=1"))
        val hidden = reply("hideOnUrlInternalBrowser")
        assertEquals("b-1" to "https://shop.test/back?done=1", hidden.getString("messageId") to hidden.param("cause"))
        // The hideInternalBrowserResponse only arrives once the activity is destroyed, with source
        // hideOnUrl.
        browser.destroy()
        assertEquals("hideOnUrl", reply("hideInternalBrowserResponse").param("source"))
    }

    @Test fun browserClosedByTheUser() {
        page.postAction("showInternalBrowser", "b-1", mapOf("url" to "https://bank.test/login"))
        val browser = startedBrowser()
        // A second browser is refused while this one is open.
        page.postAction("showInternalBrowser", "b-2", mapOf("url" to "https://bank.test/other"))
        // reply takes the newest showInternalBrowserResponse, which here is the one for b-2.
        assertEquals("false", reply("showInternalBrowserResponse").param("success"))

        // A back press followed by destroy counts as closing by the user, reported under the id of
        // the message that opened the browser.
        browser.get().onBackPressed()
        browser.destroy()
        val closed = reply("hideInternalBrowserResponse")
        assertEquals("b-1" to "user", closed.getString("messageId") to closed.param("source"))
        // Once the browser is closed, a new one is accepted again.
        page.postAction("showInternalBrowser", "b-3", mapOf("url" to "https://bank.test/again"))
        assertEquals("true", reply("showInternalBrowserResponse").param("success"))
    }

    @Test fun hideAndExternalBrowserMessages() {
        page.postAction("showInternalBrowser", "b-1", mapOf("url" to "https://bank.test/login"))
        val browser = startedBrowser()
        // The hide message finishes the browser. The close is reported with source component under
        // the opening message's id b-1, not under b-2.
        page.postAction("hideInternalBrowser", "b-2", emptyMap())
        assertTrue(browser.get().isFinishing)
        browser.destroy()
        val closed = reply("hideInternalBrowserResponse")
        assertEquals("b-1" to "component", closed.getString("messageId") to closed.param("source"))

        page.postAction("openExternalBrowser", "e-1", mapOf("url" to "https://bank.test/terms"))
        // The browser's own intent was already consumed by startedBrowser, so the next one is the
        // ACTION_VIEW intent for the URL.
        val external = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://bank.test/terms", external.action to external.dataString)
    }
}
