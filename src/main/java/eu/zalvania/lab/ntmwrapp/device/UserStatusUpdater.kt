/*
 * Reports user login and logout to the CRM service for the device whose identifier is stored in
 * SharedPreferences under "identifier". Each method starts a coroutine on the Main dispatcher and
 * returns before the request finishes. Each method builds a JSON body around the stored identifier
 * and calls ApiAdapter.apiClient. A successful response with a body is handed to
 * ApiBaseClass.saveDataInSharedPreferences. Failures and exceptions are only logged.
 */
package eu.zalvania.lab.ntmwrapp.device

import android.content.SharedPreferences
import android.util.Log
import com.google.gson.JsonObject
import eu.zalvania.lab.ntmwrapp.device.apiCalls.ApiAdapter
import eu.zalvania.lab.ntmwrapp.device.apiCalls.ApiBaseClass
import eu.zalvania.lab.ntmwrapp.device.apiCalls.DeviceObjectModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class UserStatusUpdater() {
    private val logTag = "userStatusUpdater"
    fun userLoggedIn(userToken:String,sharedPreferences: SharedPreferences){
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // A missing key yields "", and that empty identifier is still sent, because the
                // elvis below returns only on null.
                val identifier = sharedPreferences.getString("identifier", "")
                // For example, userToken "abc" becomes the header value "Bearer abc".
                val bearerToken = "Bearer $userToken"
                val jsonObject = JsonObject()
                jsonObject.addProperty("identifier", identifier)
                val apiClient = ApiAdapter.apiClient

                // The identifier is sent twice: once as a call argument and once inside the JSON
                // body.
                val response= apiClient.updateUserLoginStatus(bearerToken,identifier?:return@launch, jsonObject)
                // Handle the response here
                if (response.isSuccessful && response.body()!=null) {
                    val addNewDeviceResponse: DeviceObjectModel = response.body()!!
                    Log.d(logTag, "Updated user login to crm $addNewDeviceResponse")
                    val apiBaseClass = ApiBaseClass(sharedPreferences)
                    apiBaseClass.saveDataInSharedPreferences(addNewDeviceResponse)
                } else {
                    Log.d(logTag, "Error in user login response" +response.message())
                }
            } catch (e: Exception) {
                Log.d(logTag,"Error in user login call"+e.message)
            }
        }
    }

    fun userLoggedOut(sharedPreferences: SharedPreferences){
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val identifier = sharedPreferences.getString("identifier", "")
                // When no userID is stored, 0 is sent.
                val userId = sharedPreferences.getInt("userID", 0)

                val jsonObject = JsonObject()
                jsonObject.addProperty("identifier", identifier)
                jsonObject.addProperty("userID", userId)
                val apiClient = ApiAdapter.apiClient

                // Unlike login, no bearer token goes with this call. Only the identifier and the
                // stored userID are sent.
                val response= apiClient.updateUserLogoutStatus( identifier?:return@launch, jsonObject)
                // Handle the response here
                if (response.isSuccessful && response.body()!=null) {
                    val addNewDeviceResponse: DeviceObjectModel = response.body()!!
                    Log.d(logTag, "Updated user logout to crm $addNewDeviceResponse")
                    val apiBaseClass = ApiBaseClass(sharedPreferences)
                    apiBaseClass.saveDataInSharedPreferences(addNewDeviceResponse)
                } else {
                    Log.d(logTag, "Error in user logout response" +response.message())
                }
            } catch (e: Exception) {
                Log.d(logTag,"Error in user logout call"+e.message)
            }
        }
    }
}
