package com.selviren.mobile.stubs

import com.google.gson.Gson
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * STAND-IN for the payment provider's placement server (on-site messaging), written from the
 * library's calls alone and served on 127.0.0.1. `GET /v3/messaging` answers a placement built
 * from the request (its placement key, amount and locale); an unknown key gets an error body, an
 * amount below the placement's minimum an empty 204. `GET /impression` counts impressions.
 * [configJson] is the library config that points the placement API at this server.
 */
class PlacementServer : Dispatcher() {

    /** A placement the server knows, shown from [minAmount] (minor units) up. */
    data class Placement(val installments: Int, val minAmount: Long = 0)

    val placements = ConcurrentHashMap(mapOf("credit-promotion-badge" to Placement(4), "top-strip" to Placement(3, 10000)))
    val impressions = AtomicInteger()
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private val server = MockWebServer().also { it.dispatcher = this }
    private val gson = Gson()

    /** Starts serving and answers the URL it serves on. */
    fun start(): String {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return url("/")
    }

    /** Stops serving. */
    fun stop() = server.shutdown()

    /**
     * The config JSON (`configuration.apis`, name osmPlacement) that sends the placement requests of
     * every environment and region here; [osmEnabled] is the placements toggle.
     */
    fun configJson(osmEnabled: Boolean = true): String {
        val urls = listOf("production", "playground").flatMap { env ->
            listOf("eu", "na", "oc").map { region ->
                mapOf(
                    "alternative" to "default", "environment" to env, "region" to region,
                    "endpoint" to mapOf("scheme" to "http", "host" to "127.0.0.1:${server.port}", "path" to "/v3/messaging")
                )
            }
        }
        return gson.toJson(
            mapOf(
                "configuration" to mapOf(
                    "featureToggles" to mapOf("osm" to mapOf("enabled" to osmEnabled)),
                    "apis" to listOf(mapOf("name" to "osmPlacement", "urls" to urls))
                )
            )
        )
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request)
        val url = request.requestUrl
        return when (url.encodedPath()) {
            "/impression" -> MockResponse().setResponseCode(204).also { impressions.incrementAndGet() }
            "/v3/messaging" -> placement(
                url.queryParameter("placement_key"),
                url.queryParameter("locale") ?: "en-US",
                url.queryParameter("purchase_amount")?.toLongOrNull()
            )
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun placement(key: String?, locale: String, amount: Long?): MockResponse {
        val placement = key?.let { placements[it] }
            ?: return json(400, mapOf("errorMessage" to "Unknown placement key: $key"))
        if ((amount ?: 0) < placement.minAmount) return MockResponse().setStatus("HTTP/1.1 204 No Content")
        val main = amount?.let {
            val part = it / placement.installments
            "Pay ${placement.installments} interest-free payments of ${part / 100}.${"%02d".format(part % 100)} ($locale)."
        } ?: "Pay in ${placement.installments} interest-free payments ($locale)."
        val nodes = listOf(
            node("TEXT", "TEXT_MAIN", value = main),
            node("TEXT", "TEXT_LEGAL", value = "Terms apply ($locale)."),
            node("ACTION", "ACTION_LEARN_MORE", label = "Learn more", url = url("/learn-more?locale=$locale"))
        )
        return json(
            200,
            mapOf(
                "content" to mapOf("nodes" to nodes),
                "impressionUrl" to url("/impression?placement_key=$key")
            )
        )
    }

    private fun url(pathAndQuery: String) = "http://127.0.0.1:${server.port}$pathAndQuery"

    private fun node(type: String, name: String, value: String? = null, label: String? = null, url: String? = null) =
        mapOf("type" to type, "name" to name, "value" to value, "label" to label, "url" to url)

    private fun json(code: Int, body: Any) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(gson.toJson(body))
}
