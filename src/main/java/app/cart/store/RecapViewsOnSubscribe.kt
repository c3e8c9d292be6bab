/*
 * Streams every cart row as a ProjectRecapView, built by CartTable.readRecapView from the row's
 * project and configuration. Rows whose project or configuration cannot be found are dropped
 * instead of failing the stream.
 */
package app.cart.store

import app.database.query.QueryBuilder
import app.database.query.TypedCursor
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

internal class RecapViewsOnSubscribe<T>(private val cartTable: CartTable) :
    FlowableOnSubscribe<ProjectRecapView> {
    override fun subscribe(emitter: FlowableEmitter<ProjectRecapView>) {
        // The column types follow the cart column order _id, similarity_hashcode,
        // configuration_id, quantity, linked_project, which readRecapView reads by index.
        val cursor: TypedCursor =
            cartTable.database.queryRows(
                QueryBuilder(50).apply {
                    selectColumns("cart", false)
                    fromTables("cart")
                }.toString(),
                TypedCursor.ColumnType.LONG,
                TypedCursor.ColumnType.INT,
                TypedCursor.ColumnType.LONG,
                TypedCursor.ColumnType.INT,
                TypedCursor.ColumnType.LONG
            )
        cursor.use {
            try {
                // Lives for one subscription. Three rows of project 5 load it only once, but a
                // project that is not found is not cached and is looked up again for each row.
                val projectCache: MutableMap<Long, Project> = LinkedHashMap()
                while (!emitter.isCancelled && cursor.moveToNext()) {
                    val recapView: ProjectRecapView? =
                        CartTable.readRecapView(cartTable, cursor, projectCache)
                    if (recapView != null) {
                        emitter.onNext(recapView)
                    }
                }
                if (!emitter.isCancelled) {
                    emitter.onComplete()
                }
            } catch (exception: Exception) {
                emitter.onError(exception)
            }
        }
    }
}
