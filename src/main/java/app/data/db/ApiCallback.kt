package app.data.db

import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall

/**
 * Receiver for downloaded API data, told whether it came from cache or from the endpoint.
 */
interface ApiCallback {
    /**
     * Call this to tell the app what to do with downloaded data.
     * @param endpoint The endpoint the data was downloaded from.
     * @param call An object containing readers and writers to get the downloaded data to your classes.
     * @param fromCache Indicates where the data comes from.
     */
    fun onApiResult(endpoint: APIEndpoint, call: ApiCall, fromCache: Boolean)
}
