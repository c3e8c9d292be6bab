/*
 * Posts a caller-built request body to a fixed auth path, resolved against the base URL, and emits
 * one decoded response map.
 */
package com.talrerel.quadenix.android.api

import okhttp3.RequestBody
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.POST

interface SpiAuthentication {

    // Get the Authentication webservice result.
    @POST("api/auth/connectAutoWithAuthToken/")
    fun authentication(@Body authenticationData: RequestBody): Single<Map<String, Any>>

}
