/*
 * Turns an endpoint description into a list of Rx flows, one per call, each paired with the
 * ApiCall it came from. buildCallList picks the direct or cached service for each API type. It
 * then builds a version request, a plain request or a POST request, depending on the endpoint and
 * the call mode. Each flow it builds goes through toObservableWithLog, which maps raw maps to
 * TypedValues, subscribes on the io scheduler and adds logging. The request lambdas run only when
 * a returned Flowable is subscribed, not while the list is built.
 */
package api.connection

import android.content.Context
import app.database.query.TypedValues
import app.secure.prefs.AppParameters
import app.text.util.Pair2
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import app.download.EndpointDownload
import configurator.model.operators.LoggingOperator
import configurator.model.operators.Operators
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import render.pbr.shaders.CursorUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object ApiCallBuilder {
    /**
     * Wraps each emitted map in a TypedValues, always passing true as the second argument;
     * toObservableWithLog uses it as its map step.
     */
    object ContentMapper : Function<Map<String, Any>, TypedValues> {
        override fun apply(content: Map<String, Any>): TypedValues {
            return TypedValues(content, true)
        }
    }

    /**
     * One shared formatter for header values: the pattern gives eight date digits, a literal T,
     * six time digits and Z, always computed in GMT whatever the device time zone is.
     */
    private val gmtTimestampFormat: DateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }

    @JvmStatic
    fun toObservableWithLog(
        api: EndpointDownload,
        observable: Flowable<Map<String, Any>>
    ): Flowable<TypedValues> {
        // Order matters: map runs before lift, so the logging operator sees TypedValues.
        // subscribeOn moves the subscription and upstream work onto the io scheduler, and the log
        // text names the endpoint by apiName.
        return observable
            .map(ContentMapper)
            .subscribeOn(Schedulers.io())
            .lift(LoggingOperator("Getting objects list for ${api.apiName}", false))
    }

    @JvmStatic
    fun buildCalls(
        context: Context,
        apiInfo: EndpointDownload
    ): List<Pair2<ApiCall, Flowable<TypedValues>>> {
        // Always builds the regular, non-direct calls, taken from callsFor for each API type.
        return buildCallList(context, apiInfo, false)
    }

    @JvmStatic
    fun buildCallList(
        context: Context?,
        apiInfo: EndpointDownload,
        direct: Boolean = false
    ): List<Pair2<ApiCall, Flowable<TypedValues>>> {
        // The result holds one pair per call, in order of apiTypes and then of each type's calls.
        // A call whose mode is 0 still gets an entry, paired with Flowable.empty().
        val list = arrayListOf<Pair2<ApiCall, Flowable<TypedValues>>>()
        // Both services are fetched once before the loop and shared by every call;
        // flatMapPublisher on them defers each request until the returned Flowable is subscribed.
        val directApi = ApiConnection.api(ApiConnection.Mode.DIRECT)
        val cachedApi = ApiConnection.api(ApiConnection.Mode.CACHED)
        for (apiType in apiInfo.apiTypes) {
            val calls: List<ApiCall>
            when (direct) {
                // With direct set, every API type gets the same single call from directCall, so
                // two API types give two entries for it. A null directCall fails the whole build
                // with IllegalArgumentException.
                true -> calls = CursorUtils.listOf(
                    apiInfo.directCall() ?: throw IllegalArgumentException(
                        "Cannot make a direct call for $apiInfo"
                    )
                )
                else -> calls = apiInfo.callsFor(apiType)
            }

            // The cached service is used for every non-TALREREL type, and for TALREREL only
            // when the endpoint migrates to JSON and supports cached JSON. Otherwise the direct
            // service is used.
            val service =
                if ((apiInfo.migrateToJSON && apiInfo.endpoint.isCachedJsonCompatible()) || apiType != ApiType.TALREREL) cachedApi else directApi
            // The version endpoint ignores call.mode and always issues one version request per
            // call.
            if (apiInfo.endpoint == APIEndpoint.VERSION) {
                for (call in calls) {
                    val builtCall =
                        service.flatMapPublisher {
                            // context!! is evaluated inside the lambda, so a null context gets
                            // through the build and fails only when this flow is subscribed. The
                            // second argument is true unless FULL_DOWNLOAD is set.
                            it.version(
                                call.url,
                                !AppParameters.getBoolean(context!!, "FULL_DOWNLOAD"),
                                TalrerelApplication.versionParameter()
                            )
                        }
                    list.add(
                        Pair2(
                            call,
                            ApiCallBuilder.toObservableWithLog(
                                apiInfo,
                                builtCall
                            )
                        )
                    )
                }
            } else {
                // Decided once per API type; for list endpoints the response goes through
                // ListTransformer before logging.
                val listEndpoint = apiType.isList(apiInfo.endpoint)
                for (call in calls) {
                    // Call mode by ordinal: 0 = nothing to fetch, 1 = plain request, 2 = POST with headers
                    when (call.mode?.ordinal) {
                        // Flowable.empty completes at once without items, so subscribers to this
                        // entry receive no data.
                        0 -> list.add(Pair2(call, Flowable.empty()))
                        1 -> {
                            val builtCall = if (listEndpoint) {
                                service.flatMapPublisher {
                                    it.objects(
                                        call.url,
                                        call.urlParameters
                                    )
                                }
                                    .compose(Operators.ListTransformer())
                            } else {
                                service.flatMapPublisher { it.`object`(call.url, call.urlParameters) }
                            }
                            list.add(Pair2(call, ApiCallBuilder.toObservableWithLog(apiInfo, builtCall)))
                        }
                        2 -> {
                            // Header values are resolved here at build time, not at subscription,
                            // so the timestamp reflects when the list was built. An unsupported
                            // header value or call mode throws and discards every entry built so
                            // far.
                            val headers: MutableMap<String, String> = HashMap()
                            call.headers.entries.forEach {
                                // Ordinal 0 gives application/json and ordinal 1 the current GMT
                                // timestamp; a null value has a null ordinal and falls through to
                                // the throwing branch.
                                headers[it.key] = when (it.value?.ordinal) {
                                    0 -> "application/json"
                                    1 -> ApiCallBuilder.gmtTimestampFormat.format(
                                        System.currentTimeMillis()
                                    )
                                    else -> throw IllegalArgumentException("Unsuported header : ${it.value}")
                                }
                            }
                            val builtCall = if (listEndpoint) {
                                service.flatMapPublisher {
                                    it.objectsPost(
                                        call.url,
                                        headers,
                                        call.postParameters.toRequestBody(
                                            "application/json".toMediaTypeOrNull()
                                        )
                                    )
                                }
                                    .compose(Operators.ListTransformer())
                            } else {
                                service.flatMapPublisher {
                                    it.objectPost(
                                        call.url,
                                        headers,
                                        call.postParameters.toRequestBody(
                                            "application/json".toMediaTypeOrNull()
                                        )
                                    )
                                }
                            }
                            list.add(Pair2(call, ApiCallBuilder.toObservableWithLog(apiInfo, builtCall)))
                        }
                        else -> throw IllegalArgumentException("Unsuported call mode : ${call.mode}")
                    }
                }
            }
        }
        return list
    }
}
