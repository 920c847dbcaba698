/*
 * Two helpers for the app tests: a polling wait with a five-second limit, and a plain main-frame
 * request with no gesture or headers.
 */
package eu.zalvania.lab.ntmwrapp

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds (the app's calls end on Main or IO). */
fun waitFor(done: () -> Boolean) {
    // Each round idles the main looper and sleeps 10 ms so work on other threads can progress.
    // done is checked once more after the loop, so a condition that turns true at the deadline
    // still passes.
    val deadline = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    assertTrue("timed out", done())
}

/** A main-frame GET of [url], as a WebView hands it to its client. */
fun mainFrameRequest(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
