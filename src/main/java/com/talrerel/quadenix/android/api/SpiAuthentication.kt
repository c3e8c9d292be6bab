package com.talrerel.quadenix.android.api

import okhttp3.RequestBody
import p1.b.a.b.c0
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Its POST path is relative, so it resolves against the base URL of the Retrofit instance that
 * creates this interface.
 */
interface SpiAuthentication {

    // Get the Authentication webservice result.
    @POST("api/auth/connectAutoWithAuthToken/")
    fun authentication(@Body authenticationData: RequestBody): c0<Map<String, Any>>

}
