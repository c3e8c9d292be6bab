package com.talrerel.quadenix.android.api

import okhttp3.RequestBody
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The GET and POST annotations carry no path, so Retrofit requires every call to pass the full
 * endpoint through the Url parameter, which overrides the base URL.
 */
// Retrofit refuses the wildcard types that Kotlin writes for Map<String, Any> parameters.
@JvmSuppressWildcards
interface ApiService {

    @GET
    fun version(@Url url: String, @Query("refresh") refresh: Boolean, @Query("application") application: String): Flowable<Map<String, Any>>

    /**
     * Retrofit sends each QueryMap entry as a query parameter using the value's toString(); a null
     * value makes the call fail.
     */
    @GET
    fun diff(@Url url: String, @QueryMap params: Map<String, Any>): Flowable<List<Map<String, Any>>>

    @GET
    fun objects(@Url url: String, @QueryMap params: Map<String, Any>): Flowable<List<Map<String, Any>>>

    /**
     * The caller builds the body and its content type; the HeaderMap entries are added to this
     * request only.
     */
    @POST
    fun objectsPost(@Url url: String, @HeaderMap headers: Map<String, String>, @Body body: RequestBody): Flowable<List<Map<String, Any>>>

    @GET
    fun `object`(@Url url: String, @QueryMap params: Map<String, Any>): Flowable<Map<String, Any>>

    @POST
    fun objectPost(@Url url: String, @HeaderMap headers: Map<String, String>, @Body body: RequestBody): Flowable<Map<String, Any>>

    /**
     * Response of Void exposes the status code and headers without parsing a body.
     */
    @FormUrlEncoded
    @POST
    fun downloadCompleteEvent(@Url url: String, @Field("application") application:String): Single<Response<Void>>

    /**
     * Retrofit repeats the ids[] field once for each list element, so an empty list sends no ids
     * field.
     */
    @FormUrlEncoded
    @POST
    fun toRemove(@Url url: String, @Field("ids[]") ids: List<Long>, @Field("last_update_date") lastUpdateDate: Long, @Field("application") application: String): Flowable<Map<String, Any>>

    @POST
    fun quote(@Url url:String, @Body data: Map<String, Any>): Single<Response<Void>>
}
