package eu.zalvania.lab.ntmwrapp.device.apiCalls

/**
 * The app settings from the settings API: the URL of the site the app opens.
 */
data class IrisObjectModel(val url: String?)
