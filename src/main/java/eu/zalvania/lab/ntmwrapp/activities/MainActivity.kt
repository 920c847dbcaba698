/*
 * Sets up the site WebView with DOM storage, the page JavaScript interface, a host-based link
 * filter and geolocation tied to the app's location permission. A main-thread coroutine then
 * resolves the site URL, stores it as "baseUrl" and loads either the notification's url or that
 * site. The page calls back through updateLoginStatus, updateLogoutStatus and shareArticleUrl.
 */
package eu.zalvania.lab.ntmwrapp.activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.google.gson.JsonObject
import eu.zalvania.lab.ntmwrapp.R
import eu.zalvania.lab.ntmwrapp.app.Constants
import eu.zalvania.lab.ntmwrapp.device.UserStatusUpdater
import eu.zalvania.lab.ntmwrapp.device.apiCalls.ApiAdapter
import eu.zalvania.lab.ntmwrapp.webViews.JavaScriptWebInterface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The start: shows the site in a WebView. The site URL comes from the settings API, else
 * Constants.MAIN_URL, and is kept as "baseUrl". Started from a push notification, it opens the
 * message's "url" and reports the read of "messageID".
 */
class MainActivity : Activity() {
    private val logTag = "MainActivity"
    private lateinit var webView: WebView
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_activity)
        // This must come before the coroutine and the web view client, because both read these
        // preferences.
        sharedPreferences = getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE)
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Registers under JS_INTERFACE_NAME, the same name ExternalURLActivity uses, so page
        // script finds the bridge on either screen.
        webView.addJavascriptInterface(JavaScriptWebInterface(this), JS_INTERFACE_NAME)
        webView.webViewClient = SiteWebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                // Answers the page's location request with the current permission state and does
                // not retain the answer, so every request is decided afresh.
                callback.invoke(origin, hasLocationPermission(), false)
            }
        }
        // Runs before the site loads but does not wait for the user's answer. A page that asks for
        // location before permission is granted is refused.
        askForLocationPermission()
        // Dispatchers.Main keeps loadUrl on the UI thread while the network call suspends.
        CoroutineScope(Dispatchers.Main).launch {
            val baseUrl = siteUrl()
            sharedPreferences.edit().putString("baseUrl", baseUrl).apply()
            // A notification's url takes precedence over the site URL. Even then, "baseUrl" still
            // holds the site, so link filtering keeps working.
            webView.loadUrl(intent.getStringExtra("url") ?: baseUrl)
            // The read is reported only after loading starts, and only when the launch intent
            // carried a messageID.
            intent.getStringExtra("messageID")?.let { reportPushMessageRead(it) }
        }
    }

    /** The site URL from the settings API, or Constants.MAIN_URL when it gives none. */
    private suspend fun siteUrl(): String {
        try {
            val response = ApiAdapter.apiClient.getAppUrlFromIris()
            val url = response.body()?.url
            // An unsuccessful response, a missing body or an empty url all fall through to the
            // default.
            if (response.isSuccessful && !url.isNullOrEmpty()) return url
            Log.d(logTag, "No site URL in settings response " + response.message())
        } catch (e: Exception) {
            Log.d(logTag, "Error in settings call " + e.message)
        }
        // Reached after any logged failure or exception, so there is always a URL to load.
        return Constants.MAIN_URL
    }

    /** Tells the push API that the message this activity was opened from has been read. */
    private suspend fun reportPushMessageRead(messageID: String) {
        try {
            val jsonObject = JsonObject()
            jsonObject.addProperty("messageID", messageID)
            jsonObject.addProperty("identifier", sharedPreferences.getString("identifier", ""))
            val response = ApiAdapter.apiClient.updatePushMessageClick(jsonObject)
            Log.d(logTag, "Reported push message read: " + response.isSuccessful)
        } catch (e: Exception) {
            Log.d(logTag, "Error in push message read call " + e.message)
        }
    }

    private fun hasLocationPermission() =
        checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * The explanation dialog appears only when permission is missing, and the system request
     * follows only after OK is pressed.
     */
    private fun askForLocationPermission() {
        if (hasLocationPermission()) return
        AlertDialog.Builder(this)
            .setTitle(Constants.Location_Permission_Title)
            .setMessage(Constants.Location_Permission_Msg)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), Constants.REQUEST_PERMISSIONS_FINE_LOCATION)
            }
            .show()
    }

    /** Called from page JavaScript with the logged-in user's token. */
    fun updateLoginStatus(userToken: String) {
        UserStatusUpdater().userLoggedIn(userToken, sharedPreferences)
    }

    /** Called from page JavaScript when the user logs out. */
    fun updateLogoutStatus() {
        UserStatusUpdater().userLoggedOut(sharedPreferences)
    }

    /** Shares the URL of the page being shown. */
    fun shareArticleUrl() {
        runOnUiThread { shareUrl(webView.url) }
    }

    /** Keeps the site in this WebView, opens other links in ExternalURLActivity, and shows load errors. */
    private inner class SiteWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // Reads the stored site URL on each navigation, falling back to Constants.MAIN_URL.
            val site = Uri.parse(sharedPreferences.getString("baseUrl", Constants.MAIN_URL))
            // Only the host is compared. A different scheme, port or path on the same host stays
            // in this WebView, while a subdomain opens in ExternalURLActivity.
            if (request.url.host == site.host) return false
            startActivity(Intent(this@MainActivity, ExternalURLActivity::class.java).putExtra("url", request.url.toString()))
            return true
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Failed subresources such as images are ignored; only a failed page load shows the
            // toast.
            if (request.isForMainFrame) {
                Toast.makeText(this@MainActivity, Constants.URL_ERROR_MSG, Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        /** The name page JavaScript calls JavaScriptWebInterface by. */
        const val JS_INTERFACE_NAME = "Android"
    }
}
