/*
 * Serves an in-memory device, settings and message-read API on a loopback MockWebServer port:
 * dispatch strips the query, parses any non-blank body as a JSON object and routes by method and
 * path segments; new devices get sequential ids and a random identifier, later PUTs find them by
 * that identifier and restamp modified, login needs a Bearer header, and unmatched requests get
 * 404.
 */
package eu.zalvania.lab.ntmwrapp.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * STAND-IN for the publisher's backend (CRM devices, app settings, push reads), written from the
 * app's calls alone. It keeps its records in memory and serves them on 127.0.0.1. Point the app
 * at it with the system property `ntmwrapp.api.host` set to [start]'s URL.
 */
class PublisherBackend(private val siteUrl: String) : Dispatcher() {
    /** A device record, with the fields the app keeps. */
    data class Device(
        val id: Int, val identifier: String, var deviceToken: String?, var userID: Int, val clientID: Int,
        val created: String, var modified: String, val statusID: Int, val deviceTypeID: Int
    )

    val devices = ConcurrentHashMap<String, Device>()
    val reads = CopyOnWriteArrayList<JsonObject>()
    private val clients = ConcurrentHashMap<String, Int>()
    private val users = ConcurrentHashMap<String, Int>()
    private val server = MockWebServer().also { it.dispatcher = this }
    private val gson = Gson()

    /** Starts serving and answers the URL to point the app at. */
    fun start(): String {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return server.url("/").toString()
    }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path.substringBefore('?').trim('/').split('/')
        val text = request.body.readUtf8()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val devicePath = path.size >= 4 && path.take(3) == listOf("api", "v1", "devices")
        return when {
            request.method == "GET" && path.dropLast(2).takeLast(2) == listOf("settings", "android") ->
                json(JsonObject().apply { addProperty("url", siteUrl) })
            request.method == "POST" && path == listOf("api", "v1", "devices") -> addDevice(body)
            request.method == "PUT" && devicePath && path.size == 4 -> update(path[3]) { it.deviceToken = body["token"]?.asString }
            request.method == "PUT" && devicePath && path.size == 5 && path[4] == "login" -> {
                val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
                if (token == null || token == request.getHeader("Authorization")) MockResponse().setResponseCode(401)
                else update(path[3]) { it.userID = users.getOrPut(token) { users.size + 1 } }
            }
            request.method == "PUT" && devicePath && path.size == 5 && path[4] == "logout" -> update(path[3]) { it.userID = 0 }
            request.method == "POST" && path.takeLast(2) == listOf("message", "read") -> {
                reads += body
                MockResponse().setBody("\"read\"")
            }
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun addDevice(body: JsonObject): MockResponse {
        val token = body["token"]?.asString ?: return MockResponse().setResponseCode(400)
        val now = Instant.now().toString()
        val clientID = clients.getOrPut(body["clientName"]?.asString ?: "") { clients.size + 1 }
        val device = Device(devices.size + 1, UUID.randomUUID().toString(), token, 0, clientID, now, now, 1,
            body["deviceTypeID"]?.asInt ?: 1)
        devices[device.identifier] = device
        return json(device)
    }

    private fun update(identifier: String, change: (Device) -> Unit): MockResponse {
        val device = devices[identifier] ?: return MockResponse().setResponseCode(404)
        change(device)
        device.modified = Instant.now().toString()
        return json(device)
    }

    private fun json(value: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(value))
}
