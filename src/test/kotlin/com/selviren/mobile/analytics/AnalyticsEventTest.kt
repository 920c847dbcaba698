/*
 * Checks how analytics events are assembled and logged. One test logs an error event through
 * ComponentLogger and reads it back from the Robolectric log as JSON, checking each built-in and
 * added section. The other builds an event directly to check how added payloads and extras
 * override one another. Both need the application set first.
 */
package com.selviren.mobile.analytics

import com.selviren.mobile.sdk.analytics.event.AnalyticsEvent
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.component.ComponentLogger
import com.selviren.mobile.sdk.message.Message
import com.selviren.mobile.sdk.osm.OsmController
import com.selviren.mobile.sdk.payload.Payload
import eu.zalvania.lab.ntmwrapp.waitFor
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AnalyticsEventTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before fun setUp() {
        KlarnaMobileSDKCommon.application = app
    }

    /** The event [name] as the analytics logger wrote it under [tag]: the JSON of its payload map. */
    private fun logged(tag: String, name: String) = ShadowLog.getLogsForTag(tag)
        .firstOrNull { it.msg.startsWith("$name: ") }?.let { JSONObject(it.msg.removePrefix("$name: ")) }

    @Test fun eventLoggedWithItsPayloadMap() {
        val controller = OsmController(KlarnaResourceEndpoint.DEFAULT)
        ComponentLogger.logWithSource(controller, AnalyticsEvent.error("placementFailed")
            .addErrorDetails("timeout", "no answer")
            .addMessage(Message("fetch", mapOf("key" to "k1")))
            .addExtra("attempt" to "2"))
        // Logging is asynchronous, so the test polls until the line appears before reading it.
        waitFor { logged("OsmController", "placementFailed") != null }
        val event = logged("OsmController", "placementFailed")!!
        // This is the exact section set: the built-in sections plus error, message and
        // extraParams, each present only because a builder call added it.
        assertEquals(setOf("meta", "device", "merchant", "sdk", "sdkConfig", "error", "message", "extraParams"),
            event.keys().asSequence().toSet())
        assertEquals("Error", event.getJSONObject("meta").getString("level"))
        assertEquals(app.packageName, event.getJSONObject("merchant").getString("merchantAppID"))
        assertEquals("android", event.getJSONObject("device").getString("osName"))
        assertEquals("2.0.38", event.getJSONObject("sdk").getString("version"))
        // The integration comes from the controller passed to logWithSource.
        assertEquals("osm", event.getJSONObject("sdk").getString("integration"))
        assertEquals(mapOf("name" to "timeout", "message" to "no answer"), event.getJSONObject("error").toMap())
        assertEquals(mapOf("action" to "fetch", "payload" to "{\"key\":\"k1\"}"), event.getJSONObject("message").toMap())
        // logWithSource adds loggedFrom, holding the component's class name, next to the caller's
        // extras.
        assertEquals(mapOf("attempt" to "2", "loggedFrom" to OsmController::class.java.name),
            event.getJSONObject("extraParams").toMap())

        // A null component still logs, under the AnalyticsLogger tag instead of a component's
        // class name.
        ComponentLogger.logWithSource(null, AnalyticsEvent.info("noComponent"))
        waitFor { logged("AnalyticsLogger", "noComponent") != null }
    }

    /** A payload under another payload's key. */
    private data class Section(override val key: String, val value: String) : Payload {
        override fun toMap() = mapOf("value" to value)
    }

    @Test fun addedPayloadsOverrideBuiltInOnesFirstOfEachClassKept() {
        val event = runBlocking {
            // Two sections are added under the built-in "device" key, and the first one wins over
            // both the built-in section and the later one. Setting "k" to null afterwards does not
            // remove the earlier "v".
            AnalyticsEvent.debug("e").addPayload(Section("device", "mine")).addPayload(Section("device", "later"))
                .addExtra("k" to "v").addExtra("k" to null).build()
        }
        val map = event.toMap()
        assertEquals(mapOf("value" to "mine"), map["device"])
        assertEquals(mapOf("k" to "v"), map["extraParams"])
        assertEquals("e", map["meta"]!!["name"])
    }

    /**
     * Reads every value as text, which suits the flat string sections compared above.
     */
    private fun JSONObject.toMap() = keys().asSequence().associateWith { getString(it) }
}
