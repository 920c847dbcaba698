/*
 * Bridges page JavaScript to the hosting activity: each annotated method forwards to MainActivity,
 * or for sharing also ExternalURLActivity, and does nothing for any other activity.
 */
package eu.zalvania.lab.ntmwrapp.webViews

import android.app.Activity
import android.webkit.JavascriptInterface
import eu.zalvania.lab.ntmwrapp.activities.ExternalURLActivity
import eu.zalvania.lab.ntmwrapp.activities.MainActivity

class JavaScriptWebInterface(private val activity: Activity) {

    @JavascriptInterface
    fun getJwtToken(userToken: String) {
        if (activity is MainActivity) {
            activity.updateLoginStatus(userToken)
        }
    }

    /**
     * WebView calls these methods on a background thread; the string arguments of logOut and
     * shareArticle are unused.
     */
    @JavascriptInterface
    fun logOut(result: String) {
        if (activity is MainActivity) {
            activity.updateLogoutStatus()
        }
    }

    @JavascriptInterface
    fun shareArticle(result: String) {
        if (activity is MainActivity) {
            activity.shareArticleUrl()
        }else if (activity is ExternalURLActivity) {
            activity.shareArticleUrl()
        }
    }
}
