/*
 * Registers this device's push token with the CRM service, or updates an existing registration,
 * through ApiAdapter.apiClient. updateToken picks the path from the "identifier" string kept in
 * the given SharedPreferences: an empty one means a new device, anything else an update. Each path
 * starts its own coroutine on the IO dispatcher and returns at once, so the caller never waits for
 * or sees the result. A successful response with a body is passed to
 * ApiBaseClass.saveDataInSharedPreferences. Any other outcome, including a thrown exception, is
 * only logged.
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
import retrofit2.Response

class TokenUpdater() {
    private val logTag = "TokenUpdater"
    fun updateToken(sharedPreferences: SharedPreferences, token:String){
            // getString falls back to "" when the key is missing, so a device that was never
            // registered and one whose stored identifier is empty both take fromScratch.
            if (sharedPreferences.getString("identifier","") == ""){
                fromScratch(sharedPreferences,token)
            }else{
                update(sharedPreferences,token)
            }
    }

    private fun fromScratch(sharedPreferences: SharedPreferences, newDeviceToken: String){
        // The scope is created for this one call and is not tied to any lifecycle, so the request
        // keeps running after the caller has moved on.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // When no deviceTypeID is stored, 1 is sent.
                val deviceTypeID = sharedPreferences.getInt("deviceTypeID", 1)
                val jsonObject = JsonObject()
                jsonObject.addProperty("token", newDeviceToken)
                jsonObject.addProperty("clientName", "www.localpaper.example")
                jsonObject.addProperty("deviceTypeID", deviceTypeID)
                val apiClient = ApiAdapter.apiClient

                val response= apiClient.addNewDevice(jsonObject)
                // Handle the response here
                if (response.isSuccessful && response.body()!=null) {
                    // The body was checked for null on the line above, so !! cannot throw here.
                    val addNewDeviceResponse: DeviceObjectModel = response.body()!!
                    Log.d(logTag, "Registered token to crm $addNewDeviceResponse")
                    val apiBaseClass = ApiBaseClass(sharedPreferences)
                    apiBaseClass.saveDataInSharedPreferences(addNewDeviceResponse)
                } else {
                    Log.d(logTag, "Error in adding device token response" +response.message())
                }
            } catch (e: Exception) {
                Log.d(logTag,"Error in adding device token call"+e.message)
            }
        }
    }

    private fun update(sharedPreferences: SharedPreferences, updateDeviceToken: String){
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val jsonObject = JsonObject()
                jsonObject.addProperty("token", updateDeviceToken)
                val apiClient = ApiAdapter.apiClient
                // The coroutine stops before any request only when getString returns null. An
                // empty string would still be sent as the identifier.
                val identifier = sharedPreferences.getString("identifier", "")?:return@launch

                // The stored identifier selects the registration, and the request body carries
                // only the new token.
                val response: Response<DeviceObjectModel> = apiClient.updateDeviceToken(identifier, jsonObject)
                if (response.isSuccessful && response.body() != null) {
                    val addNewDeviceResponse: DeviceObjectModel = response.body()!!
                    Log.d(logTag, "Updated token to crm $addNewDeviceResponse")
                    val apiBaseClass = ApiBaseClass(sharedPreferences)
                    apiBaseClass.saveDataInSharedPreferences(addNewDeviceResponse)
                } else {
                    Log.d(logTag, "Error in updating device token response" +response.message())
                }
            } catch (e: Exception) {
                Log.d(logTag,"Error in updating device token call"+e.message)
            }
        }
    }
}
