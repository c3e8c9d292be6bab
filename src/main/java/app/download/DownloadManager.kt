/*
 * Streams each endpoint's downloaded rows into its cache table and reports how many progress steps
 * the endpoint accounts for. A lazily created instance holds the shared endpoint order,
 * per-endpoint states, API mode and server-diff settings, and a static map links each endpoint to
 * its cache type. downloadEndpoint chains table preparation, batched inserts, an optional sync and
 * a final action, then resolves to a step count from DownloadState.
 */
package app.download

import app.cache.manager.CacheManager
import app.cache.manager.InsertRowsMapper
import app.configuration.accessory.PreferencesData
import app.core.ComponentAccess
import app.catalog.access.CatalogAccess
import app.data.db.ApiCallback
import app.data.db.DataLayer
import app.database.query.RefreshDateMapper
import app.database.query.TypedValues
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Date
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

class DownloadManager private constructor() : ApiCallback {
    /**
     * Must hold an entry for every endpoint given to getEndpointState or downloadEndpoint, since
     * lookups use a non-null assertion and throw otherwise.
     */
    val endpointStates: MutableMap<APIEndpoint, EndpointDownload> = mutableMapOf()
    var apiMode = ApiMode.TALREREL
    /**
     * Download order: DownloadState walks it to count steps done before an endpoint, and only its
     * last entry fires the finished action.
     */
    val endpoints: MutableList<APIEndpoint> = mutableListOf()
    val serverDiffConfiguration: MutableMap<CacheManager.CacheType, Boolean> =
        mutableMapOf()

    override fun onApiResult(apiEndpoint: APIEndpoint, call: ApiCall, discardData: Boolean) {
        getEndpointState(apiEndpoint).onResult(call, discardData)
    }

    companion object {
        private var instance: DownloadManager? = null
        val endpointStages: MutableMap<APIEndpoint, CacheManager.CacheType> = mutableMapOf()

        /**
         * Built from every cache type; if two types share an endpoint, the later one in values()
         * order wins.
         */
        init {
            CacheManager.CacheType.values().forEach { type ->
                endpointStages[type.endpoint] = type
            }
        }

        val endpoints: List<APIEndpoint>
            get() = getInstance().endpoints

        fun getEndpointState(endpoint: APIEndpoint): EndpointDownload =
            getInstance().endpointStates[endpoint]!!

        fun getInstance(): DownloadManager {
            val downloadManager = instance ?: DownloadManager()
            instance = downloadManager
            return downloadManager
        }

        fun downloadEndpoint(
            endpoint: APIEndpoint,
            call: ApiCall?,
            rawData: Flowable<TypedValues>,
            rawDates: Flowable<Date>,
            disableIndexes: Boolean,
            flushTable: Boolean,
            syncTable: Boolean
        ): Single<Int> {
            var completable: Completable
            // JSON data skips the cache tables: all values are gathered into one list for
            // JsonsMapper, and its result is dropped.
            if (endpoint == APIEndpoint.JSONS) {
                completable =
                    rawData.toList().map(JsonsMapper(getInstance())).ignoreElement()
            } else {
                val instance = getInstance()
                val database = ComponentAccess.instance!!.store
                // Throws if no cache type maps to this endpoint; call must also be non-null on
                // this path.
                val endpointStage = endpointStages[endpoint]!!
                val cache = database.getCache(endpointStage)
                val sqlRegistry =
                    ComponentAccess.instance!!.store
                val apiMode = instance.apiMode
                val serverDiffConfiguration = instance.serverDiffConfiguration
                val prepareDownload: Completable
                prepareDownload = if (flushTable)
                    cache.prepareDownloads(apiMode, disableIndexes, serverDiffConfiguration)
                else
                    Completable.complete()
                // Rows and then refresh dates are cut into batches of 1000 (2500 items give 1000,
                // 1000, 500). Batches are inserted with concurrency 1, so they are written one at
                // a time in order, and the first error ends the chain.
                completable = (prepareDownload.andThen(cache.fetchRows(call!!, rawData)))
                    .concatWith(rawDates.compose(
                        RefreshDateMapper(cache.tableName)
                    ))
                    .buffer(1000, 1000)
                    .subscribeOn(Schedulers.io())
                    .flatMapCompletable(InsertRowsMapper(sqlRegistry, cache), false, 1)
                if (syncTable) {
                    completable = completable.andThen(cache.prepareSync(apiMode, serverDiffConfiguration))
                }

                // Runs only after the sync of the last endpoint in the order; indexOf gives -1 for
                // an absent endpoint, which equals size - 1 only when the list is empty.
                if (syncTable && endpoints.indexOf(endpoint) == (endpoints.size - 1)) {
                    completable = completable.andThen(
                        Completable.fromAction(FurnitureAdapter.apiDownloadFinished)
                    )
                }
            }
            // The state lookup also runs for JSONS, whose step count is 0, so that endpoint needs
            // an entry in endpointStates too.
            return completable.toSingle { DownloadState.computeSteps(getEndpointState(endpoint), call) }
        }

        /**
         * A null catalogAccess or userId is stored as an empty string.
         */
        fun saveSecondaryUserId(catalogAccess: CatalogAccess?) {
            (DataLayer.instance!!.get(DataLayer.DataType.PREFERENCES) as PreferencesData).put(
                PreferencesData.Key.SELECTED_SECONDARY_USER_ID,
                catalogAccess?.userId.orEmpty()
            )
        }
    }
}
