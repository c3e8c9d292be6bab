package com.talrerel.quadenix.android.api

import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The map is serialized by the converter that the Retrofit instance is configured with.
 */
// Retrofit refuses the wildcard types that Kotlin writes for Map<String, Any> parameters.
@JvmSuppressWildcards
interface SpiService {

    // Send the project to SPI
    @POST("api/smo/import/documentImportTalrerelProject/")
    fun createProject( @Body project: Map<String,Any>): Single<Map<String,Any>>
}
