package com.selviren.mobile.sdk.util

import android.content.Context
import android.os.Build
import androidx.core.os.ConfigurationCompat
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.common.SdkType
import java.util.Locale

/**
 * Helper for getting information about the mobile device
 */
internal class DeviceInfo {

    internal companion object DeviceInfoHelper {
        /**
         * @suppress
         * Used to identify the integration that's used within Klarna Mobile SDK Api
         */
        @Deprecated(
            message = "Use integration from options controller",
            replaceWith = ReplaceWith("optionsController.integration")
        )
        /**
         * This is a mutable global that stays null until assigned.
         */
        var sdkInstance: SdkType? = null

        /**
         * @suppress
         * Used to get the locale as string.
         */
        @JvmStatic
        fun getLocale(context: Context): String? {
            // resources can be null here; in that case the JVM default locale is used. Otherwise
            // only the first configured locale counts.
            val configuration = context.resources?.configuration
            return if (configuration != null) {
                ConfigurationCompat.getLocales(configuration)?.get(0)?.toString()?.formatLocale()
            } else {
                Locale.getDefault().toString().formatLocale()
            }
        }

        /**
         * Used to get the version code of the current application.
         * from [KlarnaMobileSDKCommon.application]
         *
         * @return the version code of the current application.
         */
        fun getVersionCode(): String? {
            return KlarnaMobileSDKCommon.application?.applicationContext?.run {
                // longVersionCode exists from API 28, so older devices read the int versionCode.
                // The result is null when no application is registered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageManager?.getPackageInfo(packageName, 0)?.longVersionCode
                } else {
                    packageManager?.getPackageInfo(packageName, 0)?.versionCode
                }?.toString()
            }
        }

        /**
         * Used to get the application version.
         * from [KlarnaMobileSDKCommon.application]
         *
         * @return the application version.
         */
        fun getAppVersion(): String? {
            return KlarnaMobileSDKCommon.application?.applicationContext?.run {
                // The result is null when no application is registered or the package info has no
                // versionName.
                packageManager?.getPackageInfo(packageName, 0)?.versionName
            }
        }

        /**
         * Used to get the current package name
         * from [KlarnaMobileSDKCommon.application]
         *
         * @return the package name
         */
        fun getPackageName(): String? {
            return KlarnaMobileSDKCommon.application?.applicationContext?.packageName
        }

        /**
         * Used to get the name of the current application
         * from [KlarnaMobileSDKCommon.application]
         *
         * @return Name of the application.
         */
        fun getAppName(): String? {
            return KlarnaMobileSDKCommon.application?.applicationContext?.run {
                // A labelRes of 0 means there is no string resource. In that case the
                // nonLocalizedLabel is used, and if that is null too, the package manager's label
                // is the fallback.
                applicationInfo.let { info ->
                    (if (info.labelRes == 0) info.nonLocalizedLabel?.toString() else getString(info.labelRes))
                        ?: packageManager.getApplicationLabel(info)?.toString()
                }
            }
        }

        /**
         * Used to get the device name
         *
         * @return device name
         */
        fun getDevice(): String = Build.DEVICE

        /**
         * Used to get the device board
         *
         * @return device's board
         */
        fun getBoard(): String = Build.BOARD

        /**
         * Used to get the device brand
         *
         * @return device's brand
         */
        fun getBrand(): String = Build.BRAND

        /**
         * Used to get hardware name
         *
         * @return device's hardware
         */
        fun getHardware(): String = Build.HARDWARE

        /**
         * Used to get device manufacturer
         *
         * @return device manufacturer
         */
        fun getManufacturer(): String = Build.MANUFACTURER

        /**
         * Used to get device model
         *
         * @return device model
         */
        fun getModel(): String? = Build.MODEL

        /**
         * Gets name of the mobile device.
         * from [Build.MODEL] [Build.MANUFACTURER]
         *
         * @return manufacturer and model of the mobile device
         */
        fun getDeviceName(): String {
            val manufacturer = getManufacturer()
            val model = getModel()
            // This avoids repeating the manufacturer when the model already begins with it. The
            // check is case-sensitive, so "acme" with model "Acme X1" gives "acme Acme X1".
            return when {
                model == null -> manufacturer
                model.startsWith(manufacturer) -> model
                else -> "$manufacturer $model"
            }
        }

        /**
         * Gets version of the current Android OS.
         * from [Build.VERSION.RELEASE]
         *
         * @return the version of the current Android OS.
         */
        fun getOsVersion(): String {
            return Build.VERSION.RELEASE
        }

        /**
         * Gets name of the current device's operating system.
         *
         * @return platform of the current device's.
         */
        fun getPlatform(): String {
            return "android"
        }

        /**
         * @return The namespace of the SDK.
         */
        fun getSdkNamespace(): String {
            return "com.selviren.mobile"
        }

        /**
         * Used to get the SDK build number.
         *
         * @return SDK build number as Int
         */
        fun getSdkBuildNumber(): Int {
            // Fixed values; nothing here reads them from build configuration.
            return 36
        }

        /**
         * Used to get the SDK version as string.
         *
         * @return SDK version as string
         */
        fun getSdkVersion(): String {
            return "2.0.38"
        }

        /**
         * @return Current UNIX timestamp in seconds
         */
        fun getTimestamp(): String {
            // %f gives six decimals and follows the default locale, so the decimal separator may
            // be a comma. For example, 1700000000123 ms becomes "1700000000.123000".
            return String.format("%f", System.currentTimeMillis() / 1_000.0)
        }

        /**
         * Builds a user agent to send to KP Web SDK.
         *
         * @return The compose user agent.
         */
        fun getUserAgent(): String {
            val sdkVersion = getSdkVersion()
            val device = getDeviceName()
            val platform = getPlatform()
            val osVersion = getOsVersion()
            val appName = getAppName()
            val appVersion = getAppVersion()
            val buildNumber = getVersionCode()
            // With no registered application, the app part reads "null null". Each segment inside
            // the parentheses ends with ";".
            return "In-App SDK $sdkVersion ($device; $platform $osVersion; $appName $appVersion; $buildNumber;)"
        }
    }
}
