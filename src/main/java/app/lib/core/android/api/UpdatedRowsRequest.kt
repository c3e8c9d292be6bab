/*
 * A flatMap step from the endpoint's last update date to the stream of changed rows, over a DIRECT
 * connection.
 */
package app.lib.core.android.api

import api.connection.ApiCallBuilder
import api.connection.ApiConnection
import app.database.query.TypedValues
import app.download.EndpointDownload
import configurator.model.operators.Operators
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * Asks the server for the rows of the endpoint changed since the last update date
 * (`GET api/{endpoint}/diff/?last_update_date=`), one row at a time.
 */
class UpdatedRowsRequest(private val endpointState: EndpointDownload) : Function<Long, Publisher<TypedValues>> {

    override fun apply(lastUpdateDate: Long): Publisher<TypedValues> =
        ApiCallBuilder.toObservableWithLog(
            endpointState,
            ApiConnection.api(ApiConnection.Mode.DIRECT)
                .flatMapPublisher {
                    // For example, an apiName of products gives api/products/diff/ with the date
                    // as the last_update_date parameter; ListTransformer then splits the answer.
                    it.diff("api/${endpointState.apiName}/diff/", mapOf("last_update_date" to lastUpdateDate))
                }
                .compose(Operators.ListTransformer())
        )
}
