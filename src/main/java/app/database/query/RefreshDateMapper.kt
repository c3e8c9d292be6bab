/*
 * Turns each emitted Date into a one-row batch for the refresh_dates table, pairing this mapper's
 * table name with the date's timestamp.
 */
package app.database.query

import com.talrerel.quadenix.core.model.objects.server.Date
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableTransformer
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

class RefreshDateMapper(
    val tableName: String
) : FlowableTransformer<Date, TableBatch> {

    override fun apply(upstream: Flowable<Date>): Publisher<TableBatch> =
        upstream.map(object : Function<Date, TableBatch> {
            // A new ContentValueMaps is built per emission, so batches never share rows.
            override fun apply(refreshDate: Date) = ContentValueMaps().apply {
                putString("table_name", tableName)
                putLong("timestamp", refreshDate.date)
            }.let { TableBatch("refresh_dates", listOf(it)) }
        })
}
