/*
 * Declares the Retrofit endpoints behind ApiAdapter.apiClient; each is a suspend call returning
 * the raw Response, so callers must check the status code and a possibly null body themselves.
 */
package eu.zalvania.lab.ntmwrapp.device.apiCalls

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface ApiClient {

    /**
     * Absolute URLs here and on updatePushMessageClick bypass the base URL, but the host-override
     * interceptor in ApiAdapter still rewrites their scheme, host and port.
     */
    @GET("https://iris-api.publisher.example/api/v1/iris/app/settings/android/www.newspaper.example/4.1.2")
    suspend fun getAppUrlFromIris(): Response<IrisObjectModel>

    @POST("api/v1/devices")
    suspend fun addNewDevice(@Body obj: JsonObject): Response<DeviceObjectModel>

    /**
     * Only the login call sends an Authorization header; identifier fills the path segment of
     * every device update.
     */
    @PUT("api/v1/devices/{identifier}/login")
    suspend fun updateUserLoginStatus(@Header("Authorization") userToken: String, @Path("identifier") identifier: String, @Body obj: JsonObject): Response<DeviceObjectModel>


    @PUT("api/v1/devices/{identifier}/logout")
    suspend fun updateUserLogoutStatus(@Path("identifier") identifier: String, @Body obj: JsonObject): Response<DeviceObjectModel>


    @PUT("api/v1/devices/{identifier}")
    suspend fun updateDeviceToken(@Path("identifier") identifier: String, @Body obj: JsonObject): Response<DeviceObjectModel>


    @POST("https://push-api.publisher.example/api/v1/message/read")
    suspend fun updatePushMessageClick(@Body obj: JsonObject): Response<String>


}
