/*
 * A flatMap step that takes the zipped ids and date (see PairZipper) and answers with the server's
 * reply to the remove call. Each application opens its own DIRECT connection, and the request also
 * sends the app's version parameter.
 */
package app.lib.core.android.api

import api.connection.ApiConnection
import app.download.EndpointDownload
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.utils.ValuePair
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * Asks the server which of the ids held in the cache (first) were removed since the last update
 * date (second), with the endpoint's remove call; the answer holds them under `ids`.
 */
class RemovedIdsRequest(
    private val removeCall: ApiCall,
    private val endpointState: EndpointDownload
) : Function<ValuePair<List<Long>, Long>, Publisher<Map<String, Any>>> {

    override fun apply(idsAndDate: ValuePair<List<Long>, Long>): Publisher<Map<String, Any>> =
        ApiConnection.api(ApiConnection.Mode.DIRECT).flatMapPublisher {
            it.toRemove(removeCall.url, idsAndDate.first, idsAndDate.second, TalrerelApplication.versionParameter())
        }
}
