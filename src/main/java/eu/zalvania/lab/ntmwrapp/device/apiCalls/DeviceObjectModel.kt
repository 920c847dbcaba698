package eu.zalvania.lab.ntmwrapp.device.apiCalls

/**
 * A device record as the CRM API returns it. ApiBaseClass keeps these fields in the preferences.
 */
data class DeviceObjectModel(
    val id: Int,
    val identifier: String?,
    val deviceToken: String?,
    val userID: Int,
    val clientID: Int,
    val created: String?,
    val modified: String?,
    val statusID: Int,
    val deviceTypeID: Int
)
