/*
 * Drives the on-site messaging controller and then the internal browser inside Robolectric, with
 * the local PlacementServer answering over HTTP. The application and the config file that routes
 * placement requests to that server are set up before the controller is built. Each fetchPlacement
 * call is polled with waitFor until one of its callbacks fires. The last successful placement
 * stays on the controller and is what openUrl uses later, so the order of the keys matters.
 */
package com.selviren.mobile.osm

import android.app.Activity
import com.selviren.mobile.browser.MerchantPage
import com.selviren.mobile.browser.navigate
import com.selviren.mobile.browser.webView
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.osm.KlarnaOSMEnvironment
import com.selviren.mobile.sdk.api.osm.KlarnaOSMError
import com.selviren.mobile.sdk.api.osm.KlarnaOSMRegion
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfig
import com.selviren.mobile.sdk.core.natives.browser.ui.InternalBrowserActivity
import com.selviren.mobile.sdk.osm.OsmController
import com.selviren.mobile.stubs.PlacementServer
import eu.zalvania.lab.ntmwrapp.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The README's placements and browsers example, under Robolectric against the stubs/ placement
 * server: a merchant fetches placements and opens one's link, then a checkout page asks for a 3DS
 * browser. Prints the placement nodes, the errors and the browser replies.
 * `mvn -q test -Dtest=OsmExample`
 */
@RunWith(RobolectricTestRunner::class)
class OsmExample {
    @Test fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The config file below is written into this application's files directory, so the
        // application is set first.
        KlarnaMobileSDKCommon.application = app
        val server = PlacementServer().also { it.start() }
        // The config the library reads first, pointing the placement API at the stand-in.
        File(app.filesDir, WebResource.ConfigJson.fileName).writeText(server.configJson())
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()

        val osm = OsmController(KlarnaResourceEndpoint.DEFAULT)
        osm.hostActivity = host
        osm.state.apply {
            clientIdValue = "client-1"; localeValue = "sv-SE"
            environmentValue = KlarnaOSMEnvironment.PLAYGROUND; regionValue = KlarnaOSMRegion.EU
        }
        // Three cases in turn: a key the server does not know, which goes to the error callback;
        // top-strip at 5000, below its 10000 minimum, so the server answers an empty 204; and
        // credit-promotion-badge at 40000, whose main text works out as 40000 / 4 = 10000, shown
        // as 4 payments of 100.00.
        for ((key, amount) in listOf("no-such-key" to 40000L, "top-strip" to 5000L, "credit-promotion-badge" to 40000L)) {
            osm.state.placementKeyValue = key
            osm.state.purchaseAmountValue = amount
            // Both callbacks write the same variable, so waitFor ends as soon as either one has
            // fired, and fails after five seconds.
            var result: Any? = null
            osm.fetchPlacement({ result = it }, { result = it })
            waitFor { result != null }
            (result as? PlacementConfig)?.content?.nodes?.forEach { println("placement $key: ${it.name} ${it.value ?: it.label} ${it.url ?: ""}") }
            (result as? KlarnaOSMError)?.let { println("placement $key, amount $amount: ${it.errorCode} ${it.message}") }
        }
        // Only the successful placement carries an impression URL, and the test waits until the
        // server has counted exactly one hit on it.
        waitFor { server.impressions.get() == 1 }
        println("impressions counted by the placement server: ${server.impressions.get()}")
        // This relies on placementConfig still holding the credit-promotion-badge result from the
        // last fetch. Its last node is the learn-more action, and the !! chain throws if that
        // fetch produced no nodes.
        osm.openUrl(osm.placementConfig!!.content!!.nodes!!.last().url!!)
        println("openUrl started ${shadowOf(host).nextStartedActivity.component?.className}")
        server.stop()

        // A checkout page in the merchant's web view asks for a 3DS browser through the bridge.
        val page = MerchantPage(host) { println("to the page: $it") }
        // The request names the challenge page and the success and failure URLs. All params are
        // strings, including hideOnSuccess.
        page.postAction("show3DSecure", "3ds-1", mapOf(
            "mainUrl" to "https://acs.test/challenge", "successUrl" to "https://shop.test/3ds/ok",
            "failureUrl" to "https://shop.test/3ds/fail", "hideOnSuccess" to "true"
        ))
        // The browser is built from the intent that postAction started, so that activity must
        // already have been launched by this point.
        val browser = Robolectric.buildActivity(InternalBrowserActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        println("internal browser shows ${shadowOf(browser.get().webView).lastLoadedUrl}")
        // Reaching the success URL, with an extra query parameter, and then destroying the
        // activity is expected to end with hideInternalBrowserResponse being sent to the page.
        // waitFor fails the test if it never arrives.
        browser.get().navigate("https://shop.test/3ds/ok?session=1")
        browser.destroy()
        waitFor { page.sent.any { it.getString("action") == "hideInternalBrowserResponse" } }
    }
}
