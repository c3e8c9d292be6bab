/*
 * Emits the points of information of one catalog that are linked to a given internal_poi string,
 * read from the local tables when a subscriber arrives. Each joined row is turned into an object
 * by PointOfInformationTable.readPointOfInformation. When nothing matches, a single placeholder is
 * saved and emitted instead. Cancellation is checked before each row and before completing, and
 * any exception is passed to onError.
 */
package app.database.tables

import app.data.db.DataLayer
import app.database.query.QueryBuilder
import app.database.query.TypedCursor.ColumnType
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

internal class PointOfInformationSubscription (val table: PointOfInformationTable, val catalogId: Long, val internalPoi: String) : FlowableOnSubscribe<PointOfInformation> {
    override fun subscribe(subscriber: FlowableEmitter<PointOfInformation>) {
        var hadPois = false
        val query = QueryBuilder(400)
        query.selectColumns("points_of_information", true)
        query.fromTables("points_of_information")
        val join = QueryBuilder.JoinCondition("point_of_information_links", "poi_id", "points_of_information", "_id")
        // The internal_poi filter sits on the join, while the catalog filter below sits on the
        // main table, so a row must match both.
        join.whereEqualsString("point_of_information_links", "internal_poi", internalPoi)
        query.innerJoin(join)
        query.whereEquals("points_of_information", "catalog_id", catalogId)

        // The four types match the columns _id, name, description and catalog_id, in the order
        // readPointOfInformation reads them. use closes the cursor on every exit, including the
        // onError path.
        table.contentStore.queryRows(query.toString(), ColumnType.LONG, ColumnType.STRING, ColumnType.STRING, ColumnType.INT).use { t ->
            try {
                while (!subscriber.isCancelled && t.moveToNext())  {
                    hadPois = true
                    subscriber.onNext(PointOfInformationTable.readPointOfInformation(table, t))
                }
                // If the subscriber cancels during the read, neither the placeholder nor
                // onComplete is sent.
                if (!subscriber.isCancelled) {
                    if (!hadPois) {
                        // Placeholder emitted when the catalog has no point of information
                        val pointOfInfo = PointOfInformation(
                                0L,
                                Model.instance().text(Strings.NO_POI_TTLE),
                                Model.instance().text(Strings.NO_POI_DESCRIPTION),
                                0,
                                ArrayList()
                        )
                        DataLayer.instance!!.store().save(pointOfInfo)
                        subscriber.onNext(pointOfInfo)
                    }
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
}
