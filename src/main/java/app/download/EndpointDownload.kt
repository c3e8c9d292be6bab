/*
 * Tracks, for one endpoint, which call kinds the download makes and which ApiCall objects each
 * kind uses. The server's default GET call is built lazily, the first time callsFor asks for that
 * kind. Calls registered with addCall(fixed = true) replace that default, and so does a cached
 * JSON file's call that onResult swaps in. Progress comes from stepCount once it is set, otherwise
 * from countSteps summing each call type's uiSteps. isDownloaded reads the store's last refresh
 * timestamp for the endpoint's stage table, and hasServerDiff combines it with the endpoint's
 * remove call to choose a refresh by difference.
 */
package app.download

import app.core.ComponentAccess
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.ApiCallMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall

/**
 * The download of one endpoint: the kinds of calls it makes ([apiTypes]), the calls of each kind,
 * its progress steps and whether it has already been downloaded once, which lets the next run ask
 * the server only for what changed.
 *
 * A TALREREL call of the app's server is `GET api/{endpoint in lower case}/`; other kinds only
 * have the calls registered with [addCall].
 */
class EndpointDownload(val endpoint: APIEndpoint, val migrateToJSON: Boolean) {

    /**
     * Lower-cased enum name, e.g. a constant FOO_BAR gives foo_bar and the default path
     * api/foo_bar/.
     */
    val apiName: String = endpoint.name.lowercase()

    val apiTypes: MutableList<ApiType> = mutableListOf()

    /** Kinds of calls not made on this run, even when listed in [apiTypes]. */
    val removedApiTypes: MutableSet<ApiType> = mutableSetOf()

    private val calls: MutableMap<ApiType, MutableList<ApiCall>> = mutableMapOf()
    /** Kinds whose calls were all given with [addCall] and are not built from the endpoint. */
    private val fixedTypes: MutableSet<ApiType> = mutableSetOf()

    /** Steps given to the whole endpoint; -1 until known, then the calls' own steps are not used. */
    var stepCount: Int = -1

    /** Whether the cache holds this endpoint's rows: its table has a refresh date. */
    val isDownloaded: Boolean
        get() {
            // An endpoint with no registered stage counts as not downloaded, and so does one read
            // before ComponentAccess has an instance; otherwise only a refresh timestamp above
            // zero counts.
            val stage = DownloadManager.endpointStages[endpoint] ?: return false
            val cache = ComponentAccess.instance?.store ?: return false
            return cache.getLastRefreshTimestamp(cache.getCache(stage).tableName) > 0L
        }

    /**
     * Registers [call] under its type; with [fixed], the type's calls are only the registered
     * ones rather than the endpoint's own call.
     */
    fun addCall(call: ApiCall, fixed: Boolean) {
        // The fixed mark is kept per type and never cleared here, so once set, callsFor never adds
        // the default call to that type.
        if (fixed) fixedTypes.add(call.type)
        calls.getOrPut(call.type) { mutableListOf() }.add(call)
    }

    /** The calls of one kind, built once so their step counts stay with them. */
    fun callsFor(apiType: ApiType): List<ApiCall> {
        // Removed kinds answer empty without touching the map, so countSteps gives them zero
        // steps.
        if (apiType in removedApiTypes) return emptyList()
        // getOrPut stores the list, so the default call is built only once and later addCall calls
        // for the type append to that same list; kinds other than the server's get an empty list
        // unless calls were registered.
        return calls.getOrPut(apiType) {
            if (apiType == ApiType.TALREREL && apiType !in fixedTypes) mutableListOf(defaultCall())
            else mutableListOf()
        }
    }

    fun getCall(apiType: ApiType): ApiCall? = callsFor(apiType).firstOrNull()

    /** The endpoint's own call of the app's server, for a live request outside the download. */
    fun directCall(): ApiCall? =
        if (ApiType.TALREREL in apiTypes) getCall(ApiType.TALREREL) else null

    /**
     * Only the type, the GET mode and the path are given; every other argument is null.
     */
    private fun defaultCall(): ApiCall =
        ApiCall(ApiType.TALREREL, ApiCallMode.GET, "api/$apiName/", null, null, null, null)

    /**
     * A downloaded endpoint that the server can tell removed ids for is refreshed by difference
     * (removed ids, then rows changed since the last update).
     */
    fun hasServerDiff(): Boolean = isDownloaded && endpoint.toRemoveCall() != null

    fun hasComputedSteps(): Boolean = stepCount >= 0

    /** The steps of every call of the endpoint, by their kind. */
    fun countSteps(): Int = apiTypes.flatMap { callsFor(it) }.sumOf { it.type.uiSteps() }

    /**
     * A call found for this endpoint outside its own (a cached JSON file listed by JSONS): with
     * [fromCache] and an endpoint that reads cached JSONs, it takes the place of the endpoint's
     * own call.
     */
    fun onResult(call: ApiCall, fromCache: Boolean) {
        // Only a cached result changes anything, and only when the download migrates to JSON and
        // the endpoint accepts cached JSONs.
        if (fromCache && migrateToJSON && endpoint.isCachedJsonCompatible()) {
            // The type's earlier calls, including any default one, are dropped, so the file's call
            // becomes the only one of its kind.
            calls.remove(call.type)
            // Marking it fixed keeps callsFor from rebuilding the default call for this type
            // later.
            addCall(call, true)
        }
    }

    override fun toString(): String = "EndpointDownload($apiName, types=$apiTypes)"
}
