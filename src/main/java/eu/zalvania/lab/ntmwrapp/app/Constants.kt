/*
 * Holds compile-time constants shared across the app: user-facing message texts, the preferences
 * file key, remote service addresses, a search word, a token and a permission request code.
 */
package eu.zalvania.lab.ntmwrapp.app

object Constants {
    const val URL_ERROR_MSG ="Något gick fel. Försök att ladda om sidan eller prova igen lite senare."
    /**
     * Being const, each value is inlined at every use site, so changing one means recompiling the
     * code that reads it.
     */
    const val SHARED_PREFERENCES_KEY = "teknomedia.ntm.ntmwrapper.preferences"
    const val IRIS_API:String = "https://iris-api.newsgroup.example/api/v1/iris/app/settings/android/"
    const val CRM_API_URL:String = "https://crm-api.newsgroup.example/"
    const val PUSH_READ_API:String = "https://push-api.newsgroup.example/api/v1/message/read"
    const val E_paper_search_word = "etidning"

    // GLIMR
    const val GLIMR_TOKEN = "GLIMR_TOKEN_PLACEHOLDER"
    const val Location_Permission_Title = "Platsinformation"
    const val Location_Permission_Msg = "Lokaltidningen vill aktivera platstjänster för att kunna anpassa innehållet efter din position."
    const val REQUEST_PERMISSIONS_FINE_LOCATION = 1001

    const val MAIN_URL:String = "https://dev.newsgroup.example/"
}
