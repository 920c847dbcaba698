/*
 * Tests how the config, precondition and script assets are loaded from the bundled asset, stored
 * under filesDir and read back. Also covers how a stored config drives update warnings and console
 * logging, plus a few parsers. Tests rewrite stored files to change behaviour, so tearDown resets
 * the logger and the config cache.
 */
package com.selviren.mobile.assets

import android.util.Base64
import android.util.Log
import com.selviren.mobile.sdk.analytics.component.AnalyticsComponent
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.asset.cache.Precondition
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.component.controller.DeviceIdentifier
import com.selviren.mobile.sdk.core.io.configuration.model.sdk.Version
import com.selviren.mobile.sdk.logging.AccessLevel
import com.selviren.mobile.sdk.logging.KlarnaLogger
import com.selviren.mobile.sdk.osm.OsmController
import com.selviren.mobile.sdk.persisted.precondition.PersistedPreconditions
import com.selviren.mobile.sdk.util.ClientTokenParser
import eu.zalvania.lab.ntmwrapp.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class AssetsConfigTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The bundled config text, which config() edits and which the stored copy is compared against.
     */
    private val bundled = app.assets.open("config.json").reader().readText()

    @Before fun setUp() {
        KlarnaMobileSDKCommon.application = app
    }

    @After fun tearDown() {
        KlarnaLogger.setLoggingLevel(KlarnaLogger.LogLevel.Off)
        KlarnaLogger.setAccessLevel(AccessLevel.Private)
        // Clears the cached config so the next test reads its own stored file.
        AnalyticsComponent.forType(AnalyticsComponent.CONFIG).clearCache()
    }

    /**
     * Where a resource's stored copy lives, under the app's files directory.
     */
    private fun stored(resource: WebResource) = File(app.filesDir, resource.fileName)

    /** A config as the bundled one, with Android version [version] and console [level] / [privacy]. */
    private fun config(version: String, level: String = "off", privacy: String = "private") = bundled
        .replace("\"2.0.38\"", "\"$version\"").replace("\"off\"", "\"$level\"").replace("\"private\"", "\"$privacy\"")

    private fun updateWarnings() = ShadowLog.getLogsForTag("KlarnaInAppSDK").filter { it.type == Log.WARN }

    /** A placement controller loads the bundled config, preconditions and scripts and stores them; the next one reads the stored copy. */
    @Test fun configFromBundledAssetThenFromStoredCopy() {
        val first = OsmController(KlarnaResourceEndpoint.DEFAULT)
        val config = first.configSource.loadAsset()!!.configuration!!
        assertEquals("2.0.38", config.sdkVersions!!.android!!.versionName)
        assertEquals(true, config.featureToggles!!.osm!!.enabled)
        // Storing happens in the background, so the test waits for both files before comparing.
        waitFor { stored(WebResource.ConfigJson).exists() && stored(WebResource.InitPreconditions).exists() }
        assertEquals(bundled, stored(WebResource.ConfigJson).readText())
        for (script in listOf(WebResource.IndexHtml, WebResource.MessageBridgeScript, WebResource.WrapperScript)) {
            assertEquals(app.assets.open(script.resourceName).reader().readText(), stored(script).readText())
        }
        assertEquals(Date(1704067200000), PersistedPreconditions.create(null).loadAsset()!!.toDate())

        stored(WebResource.ConfigJson).writeText(config("2.0.39"))
        // The first controller's source keeps what it loaded; only a new controller rereads the
        // stored file.
        assertEquals("2.0.38", first.configSource.loadAsset()!!.configuration!!.sdkVersions!!.android!!.versionName)
        val second = OsmController(KlarnaResourceEndpoint.DEFAULT)
        assertEquals("2.0.39", second.configSource.loadAsset()!!.configuration!!.sdkVersions!!.android!!.versionName)
    }

    /** 2.0.9 is older than the SDK's 2.0.38: versions compare as numbers, not as text. */
    @Test fun updateWarningFromNewerConfigOnly() {
        stored(WebResource.ConfigJson).writeText(config("2.0.40"))
        OsmController(KlarnaResourceEndpoint.DEFAULT)
        // Expects exactly one warning, naming the newer version and the current one.
        assertEquals(listOf("Please consider updating the Klarna In-App SDK to v2.0.40. Current version: v2.0.38."),
            updateWarnings().map { it.msg })

        stored(WebResource.ConfigJson).writeText(config("2.0.9"))
        OsmController(KlarnaResourceEndpoint.DEFAULT)
        assertEquals(1, updateWarnings().size)
    }

    @Test fun logLevelFromConfig() {
        stored(WebResource.ConfigJson).writeText(config("2.0.38", level = "error", privacy = "public"))
        // The cache is cleared after writing so that the level comes from this file, not from an
        // earlier load.
        AnalyticsComponent.forType(AnalyticsComponent.CONFIG).clearCache()
        // Before any controller loads this config, formatError gives empty text.
        assertEquals("", KlarnaLogger.formatError(this, "Timeout"))
        OsmController(KlarnaResourceEndpoint.DEFAULT)
        // Once the config is loaded, the message carries the config's level and access before the
        // text.
        assertEquals("error, Public, Timeout", KlarnaLogger.formatError(this, "Timeout"))
    }

    @Test fun deviceIdKeptAcrossCalls() {
        val id = DeviceIdentifier.deviceIdentifier()
        assertEquals(id, DeviceIdentifier.deviceIdentifier())
        // Round-trips through UUID, which shows the id is a canonical UUID string.
        assertEquals(id, java.util.UUID.fromString(id).toString())
        // The id is kept in the SDK's preferences under "application_id", which is why repeated
        // calls agree.
        assertEquals(id, app.getSharedPreferences("selviren_mobile_sdk_prefs", 0).getString("application_id", null))
        KlarnaMobileSDKCommon.application = null
        // Without an application, the placeholder id comes back instead.
        assertEquals("invalidApplicationId", DeviceIdentifier.deviceIdentifier())
    }

    @Test fun brokenConfigFileFallsBackToBundledAndIsReported() {
        stored(WebResource.ConfigJson).writeText("{\"configuration\": {\"sdkVersions\": ")
        val config = AnalyticsComponent.create(null).loadAsset()
        assertEquals("2.0.38", config!!.configuration!!.sdkVersions!!.android!!.versionName)
        // The broken stored file is replaced by the bundled text in the background.
        waitFor { stored(WebResource.ConfigJson).readText() == bundled }
        // The failure is logged as an internal error named failedToParseConfig.
        waitFor { ShadowLog.getLogs().any { it.msg.startsWith("internalError:") && "failedToParseConfig" in it.msg } }
    }

    @Test fun preconditionDateRoundTripWhateverTheLocale() {
        val (locale, zone) = Locale.getDefault() to TimeZone.getDefault()
        try {
            // A non-English default locale and the GMT zone check that the header date text does
            // not follow the default locale.
            Locale.setDefault(Locale("sv", "SE"))
            TimeZone.setDefault(TimeZone.getTimeZone("GMT"))
            val precondition = Precondition.fromDate(Date(1704067200000))!!
            assertEquals("Mon, 01 Jan 2024 00:00:00 GMT", precondition.lastModified)
            assertEquals(Date(1704067200000), precondition.toDate())
            // Text that is not an HTTP date gives null rather than throwing.
            assertNull(Precondition("yesterday").toDate())
        } finally {
            // Restores the JVM defaults so other tests are not affected.
            Locale.setDefault(locale)
            TimeZone.setDefault(zone)
        }
    }

    @Test fun versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers, so 38 beats 9 even though "38" sorts before "9" as text.
        assertTrue(Version.parse("2.0.38")!! > Version.parse("2.0.9")!!)
        assertTrue(Version.parse("10.0.0")!! > Version.parse("9.9.9")!!)
        assertEquals(Version(2, 1, 0), Version.parse("2.1"))
        assertNull(Version.parse("2.x.0"))
        assertNull(Version.parse("1.2.3.4"))
    }

    @Test fun clientTokenShapes() {
        // Encodes a segment the way a JWT does: URL-safe, with no padding and no line breaks.
        fun part(text: String) = Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        // Three dot-separated parts with a session_id in the decoded middle part parse. Two parts,
        // a JSON array or an empty string do not.
        assertNotNull(ClientTokenParser.parse("h.${part("{\"session_id\":\"s1\"}")}.sig"))
        assertNull(ClientTokenParser.parse("h.${part("{}")}"))
        assertNull(ClientTokenParser.parse("h.${part("[1]")}.sig"))
        assertNull(ClientTokenParser.parse(""))
    }
}
