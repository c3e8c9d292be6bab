/*
 * Hands out Retrofit services for the catalog server as Singles that subscribe on the io
 * scheduler. Each subscription reads the base URL and auth token from the preferences, falling
 * back to the string resources. It reuses the held access token only when that token was obtained
 * for the same URL, and otherwise logs in first. The services are then built once per Mode around
 * that token and kept until a new login or reset. instantiate must run before the first call, and
 * the shared state is read and written under the object's lock.
 */
package api.connection

import android.content.Context
import com.google.gson.Gson
import com.talrerel.quadenix.android.api.ApiService
import com.talrerel.quadenix.android.api.SpiAuthentication
import com.talrerel.quadenix.android.optimumvariance.R
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import network.AccessTokenInterceptor
import network.NetworkHelper
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

/**
 * The app's connection to the catalog server: the Retrofit services over the base URL and the
 * auth token of the settings (string resources `catalog_server_url` and `catalog_auth_token`,
 * overridden by the preferences of the same names in [PREFERENCES]).
 *
 * The first call logs in with the auth token (`SpiAuthentication`); the access token it answers
 * is then added to every call by `AccessTokenInterceptor`.
 */
object ApiConnection {

    /** DIRECT asks the server every time; CACHED goes through an HTTP cache in the app's cache dir. */
    enum class Mode {
        DIRECT, CACHED
    }

    const val PREFERENCES = "catalog_server"
    const val URL_KEY = "catalog_server_url"
    const val TOKEN_KEY = "catalog_auth_token"

    private var context: Context? = null
    /**
     * Each service's client carries the token it was built with, so the map is emptied whenever
     * the token changes.
     */
    private val services: MutableMap<Mode, ApiService> = mutableMapOf()
    private var accessToken: String? = null
    /**
     * The base URL the held token was obtained for; when the URL setting changes, the next call
     * logs in again.
     */
    private var connectedUrl: String? = null

    /** Keeps the application context; the services are built on the first call. */
    @JvmStatic
    fun instantiate(context: Context) {
        this.context = context.applicationContext
        reset()
    }

    /** Drops the services and the access token, so the next call reads the settings and logs in again. */
    @JvmStatic
    @Synchronized
    fun reset() {
        services.clear()
        accessToken = null
        connectedUrl = null
    }

    /** The base URL of the settings, ending with `/` as Retrofit requires. */
    @JvmStatic
    fun baseUrl(): String {
        // Inside api and spi, this throw surfaces as the Single's error rather than escaping to
        // the caller.
        val context = context ?: throw IllegalStateException("ApiConnection is not instantiated")
        val url = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .getString(URL_KEY, null) ?: context.getString(R.string.catalog_server_url)
        // A setting without the trailing slash gets one; a setting that already has it is kept as
        // is.
        return if (url.endsWith("/")) url else "$url/"
    }

    private fun authToken(): String {
        val context = context!!
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .getString(TOKEN_KEY, null) ?: context.getString(R.string.catalog_auth_token)
    }

    private fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()

    /** The service of [mode], logging in first when no access token is held yet. */
    @JvmStatic
    fun api(mode: Mode): Single<ApiService> = Single.defer {
        // Read at subscription time, inside defer, so a changed setting applies to the next
        // subscription.
        val baseUrl = baseUrl()
        val token = synchronized(this) { accessToken.takeIf { connectedUrl == baseUrl } }
        (if (token != null) Single.just(token) else login(baseUrl)).map { accessToken -> service(mode, baseUrl, accessToken) }
    }.subscribeOn(Schedulers.io())

    private fun login(baseUrl: String): Single<String> {
        // The body is a JSON object with the single field auth_token.
        val body = Gson().toJson(mapOf("auth_token" to authToken()))
            .toRequestBody("application/json".toMediaTypeOrNull())
        // The login client has no AccessTokenInterceptor, because no access token exists yet.
        return retrofit(baseUrl, NetworkHelper.client)
            .create(SpiAuthentication::class.java)
            .authentication(body)
            .map { answer ->
                val token = answer["access_token"] as String
                synchronized(this) {
                    // Services built with the previous token are dropped, so the next service call
                    // builds them with the new one.
                    services.clear()
                    accessToken = token
                    connectedUrl = baseUrl
                }
                token
            }
    }

    @Synchronized
    private fun service(mode: Mode, baseUrl: String, token: String): ApiService = services.getOrPut(mode) {
        val builder = NetworkHelper.client.newBuilder().addInterceptor(AccessTokenInterceptor(token))
        if (mode == Mode.CACHED) {
            // An HTTP cache of 50 * 1024 * 1024 = 52,428,800 bytes in the cache dir's api folder,
            // used only by the CACHED service.
            builder.cache(Cache(File(context!!.cacheDir, "api"), 50L * 1024 * 1024))
        }
        retrofit(baseUrl, builder.build()).create(ApiService::class.java)
    }

    // For the sender's SPI connector (ConnectorHandler).
    /** The SPI service over the same base URL and access token as [api]. */
    @JvmStatic
    fun spi(): Single<com.talrerel.quadenix.android.api.SpiService> = Single.defer {
        val baseUrl = baseUrl()
        val token = synchronized(this) { accessToken.takeIf { connectedUrl == baseUrl } }
        (if (token != null) Single.just(token) else login(baseUrl)).map { accessToken ->
            val client = NetworkHelper.client.newBuilder().addInterceptor(AccessTokenInterceptor(accessToken)).build()
            retrofit(baseUrl, client).create(com.talrerel.quadenix.android.api.SpiService::class.java)
        }
    }.subscribeOn(Schedulers.io())
}
