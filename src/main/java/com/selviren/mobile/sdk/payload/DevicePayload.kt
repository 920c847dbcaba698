/*
 * Collects device and operating system details into a Payload stored under the DEVICE key. create
 * reads each value from DeviceInfo, and toMap lays the values out under their BridgeKeys names,
 * one entry per field.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.util.DeviceInfo

/**
 * Information about the device and its operating system.
 */
internal data class DevicePayload(
    val osName: String,
    val osVersion: String,
    val model: String?,
    val brand: String,
    val manufacturer: String,
    val board: String,
    val hardware: String,
    val deviceName: String
) : Payload {

    override val key = BridgeKeys.DEVICE

    /**
     * model is the only value that may be null, and every key is present in the map whatever its
     * value.
     */
    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.OS_NAME to osName,
        BridgeKeys.OS_VERSION to osVersion,
        BridgeKeys.MODEL to model,
        BridgeKeys.BRAND to brand,
        BridgeKeys.MANUFACTURER to manufacturer,
        BridgeKeys.BOARD to board,
        BridgeKeys.HARDWARE to hardware,
        BridgeKeys.DEVICE_NAME to deviceName
    )

    companion object {
        /** Reads the current device's values from [DeviceInfo]. */
        fun create() = DevicePayload(
            osName = DeviceInfo.getPlatform(),
            osVersion = DeviceInfo.getOsVersion(),
            model = DeviceInfo.getModel(),
            brand = DeviceInfo.getBrand(),
            manufacturer = DeviceInfo.getManufacturer(),
            board = DeviceInfo.getBoard(),
            hardware = DeviceInfo.getHardware(),
            deviceName = DeviceInfo.getDeviceName()
        )
    }
}
