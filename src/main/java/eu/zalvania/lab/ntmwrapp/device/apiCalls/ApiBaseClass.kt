/*
 * Persists a device record returned by the device API into the SharedPreferences passed in, one
 * key per field.
 */
package eu.zalvania.lab.ntmwrapp.device.apiCalls

import android.content.SharedPreferences

class ApiBaseClass(private var sharedPreferences: SharedPreferences) {


    /**
     * Writes all nine fields through one editor; apply() updates the in-memory values at once,
     * saves to disk asynchronously and reports no failure.
     */
    fun saveDataInSharedPreferences(model: DeviceObjectModel) {
        val editor = sharedPreferences.edit()
        editor.putInt("id", model.id)
        editor.putString("identifier", model.identifier)
        editor.putString("deviceToken", model.deviceToken)
        editor.putInt("userID", model.userID)
        editor.putInt("clientID", model.clientID)
        editor.putString("created", model.created)
        editor.putString("modified", model.modified)
        editor.putInt("statusID", model.statusID)
        editor.putInt("deviceTypeID", model.deviceTypeID)
        editor.apply()
    }

}
