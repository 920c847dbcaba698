/*
 * Compares the running SDK version with the newest Android version listed in the loaded
 * configuration, and logs a warning when the listed one is higher. Any missing piece, whether the
 * source, the configuration, the version entry or a version that fails to parse, makes the check
 * end quietly.
 */
package com.selviren.mobile.sdk.update

import android.util.Log
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.util.ComponentDelegate
import com.selviren.mobile.sdk.util.DeviceInfo
import com.selviren.mobile.sdk.core.io.configuration.model.sdk.Version

internal class InAppVersionChecker(parentComponent: SdkComponent) : SdkComponent {

    val tag = "KlarnaInAppSDK"

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    private fun logUpdateWarning(latest: Version, current: Version) {
        Log.w(tag, "Please consider updating the Klarna In-App SDK to v$latest. Current version: v$current.")
    }

    internal fun checkForUpdate() {
        // Any Throwable from loading or parsing is swallowed, so the caller never sees a failure.
        try {
            val configFile = configSource?.loadAsset()
            val sdkVersion = configFile?.configuration?.sdkVersions?.android
            if (sdkVersion != null) {
                val currentVersion = Version.parse(DeviceInfo.getSdkVersion())
                val latestVersion = Version.parse(sdkVersion.versionName)
                if (currentVersion != null && latestVersion != null) {
                    // Logs only when the listed version is strictly newer, and equal versions
                    // produce no output.
                    if (latestVersion > currentVersion) {
                        logUpdateWarning(latestVersion, currentVersion)
                    }
                }
            }
        } catch (ignored: Throwable) {
        }
    }
}
