/*
 * Robolectric tests of OsmController fetching placements from the PlacementServer, which these
 * tests start in setUp and stop in tearDown. setUp also writes the server's config JSON into the
 * files dir, where the loader looks first. controller() fills the state a merchant sets, and fetch
 * waits until either callback of fetchPlacement has fired. Tests check the request query, the
 * impression count and opening a learn-more URL in the internal browser. They also check the demo
 * environment, the order of validation errors, and the error codes for unknown keys, empty answers
 * and a stopped server.
 */
package com.selviren.mobile.osm

import android.app.Activity
import com.selviren.mobile.sdk.KlarnaMobileSDKError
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
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OsmControllerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = PlacementServer()
    /**
     * Built with each test instance, so every test gets its own host activity and server.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before fun setUp() {
        KlarnaMobileSDKCommon.application = app
        server.start()
        writeConfig(server.configJson())
    }

    @After fun tearDown() = server.stop()

    /** The config the loader reads first: the copy in the files dir. */
    private fun writeConfig(json: String) = File(app.filesDir, WebResource.ConfigJson.fileName).writeText(json)

    /** A controller set up as a merchant sets it up, for [placementKey] of 400.00 in sv-SE. */
    private fun controller(placementKey: String? = "credit-promotion-badge", amount: Long? = 40000) =
        OsmController(KlarnaResourceEndpoint.DEFAULT).apply {
            hostActivity = host
            state.clientIdValue = "client-1"
            state.placementKeyValue = placementKey
            state.localeValue = "sv-SE"
            // An amount of 40000 is in minor units, so 400.00, which the placement text splits
            // into four payments of 100.00.
            state.purchaseAmountValue = amount
            state.environmentValue = KlarnaOSMEnvironment.PLAYGROUND
            state.regionValue = KlarnaOSMRegion.EU
        }

    /** Fetches and waits for the placement or the error. */
    private fun fetch(controller: OsmController): Any {
        var result: Any? = null
        // The first callback receives errors and the second the placement; either one sets result.
        controller.fetchPlacement({ result = it }, { result = it })
        waitFor { result != null }
        return result!!
    }

    private fun errorCode(result: Any) = (result as KlarnaOSMError).errorCode

    @Test fun placementFromStandInThenImpressionAndLearnMore() {
        val controller = controller()
        val placement = fetch(controller) as PlacementConfig
        val nodes = placement.content!!.nodes!!.associateBy { it.name }
        assertEquals("Pay 4 interest-free payments of 100.00 (sv-SE).", nodes["TEXT_MAIN"]!!.value)
        assertEquals(placement, controller.placementConfig)
        // The amount goes out as the raw "40000", and channel is sent as mobile.
        val query = server.requests.first().requestUrl
        assertEquals(listOf("client-1", "credit-promotion-badge", "mobile", "sv-SE", "40000"),
            listOf("client_id", "placement_key", "channel", "locale", "purchase_amount").map { query.queryParameter(it) })
        // The impression is counted after the placement is returned, hence the wait for exactly
        // one.
        waitFor { server.impressions.get() == 1 }

        val learnMore = nodes["ACTION_LEARN_MORE"]!!.url!!
        controller.openUrl(learnMore)
        // The URL opens in InternalBrowserActivity started from the host, inside the url_data JSON
        // under uri.
        val started = shadowOf(host).nextStartedActivity
        assertEquals(InternalBrowserActivity::class.java.name, started.component!!.className)
        assertEquals(learnMore, JSONObject(started.getStringExtra("url_data")!!).getString("uri"))
    }

    @Test fun demoPlacementWithoutNetwork() {
        // DEMO returns a placement with no request to the server.
        val placement = fetch(controller().apply { state.environmentValue = KlarnaOSMEnvironment.DEMO }) as PlacementConfig
        assertEquals("TEXT_MAIN", placement.content!!.nodes!!.first().name)
        assertTrue(server.requests.isEmpty())
    }

    @Test fun validationOrder() {
        val controller = OsmController(KlarnaResourceEndpoint.DEFAULT)
        val codes = mutableListOf<String>()
        val steps = listOf<() -> Unit>(
            { controller.state.clientIdValue = "client-1" },
            { controller.state.placementKeyValue = "credit-promotion-badge" },
            { controller.hostActivity = host },
            { controller.state.regionValue = KlarnaOSMRegion.EU }
        )
        // Each fetch runs before one more field is set, so each error names the first field still
        // missing: client id, placement key, host, then region.
        steps.forEach { step ->
            controller.fetchPlacement({ codes += (it as KlarnaOSMError).errorCode }, {})
            step()
        }
        assertEquals(listOf("MissingClientId", "MissingPlacementKey", "MissingHost", "MissingRegion").map { "KlarnaOSMError$it" }, codes)
        assertTrue(server.requests.isEmpty())
    }

    @Test fun disabledToggleComesBeforeValidation() {
        writeConfig(server.configJson(osmEnabled = false))
        var error: KlarnaMobileSDKError? = null
        // Nothing is set on this controller, yet the disabled toggle is reported, as a developer
        // error, instead of a missing field.
        OsmController(KlarnaResourceEndpoint.DEFAULT).fetchPlacement({ error = it }, {})
        assertEquals("KlarnaOSMErrorDisabled", errorCode(error!!))
        assertTrue((error as KlarnaOSMError).developerError)
        assertTrue(server.requests.isEmpty())
    }

    @Test fun errorAnswers() {
        val unknown = fetch(controller(placementKey = "no-such-key"))
        // An unknown key gives PlacementError carrying the server's message.
        assertEquals("KlarnaOSMErrorPlacementError", errorCode(unknown))
        assertEquals("Unknown placement key: no-such-key", (unknown as KlarnaOSMError).message)
        // Below the placement's minimum amount the server answers 204 without a body.
        assertEquals("KlarnaOSMErrorNoContent", errorCode(fetch(controller(placementKey = "top-strip", amount = 5000))))
        // With the server stopped, the same fetch fails as a network error.
        server.stop()
        assertEquals("KlarnaOSMErrorNetworkError", errorCode(fetch(controller())))
        // No fetch here succeeded, so no impression was counted.
        assertEquals(0, server.impressions.get())
    }
}
