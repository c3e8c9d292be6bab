/*
 * Writes an edited recap view back to storage in one transaction. Its cart row gets the view's
 * current hash code and quantity. When the furniture has several variants, the linked
 * furniture_configuration row also gets the currently selected variant id.
 */
package app.cart.store

import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Action

internal class UpdateCartEntry(
    private val cartTable: CartTable,
    private val view: ProjectRecapView
) : Action {
    override fun run() {
        cartTable.runInTransaction {
            val recapBatch: TableBatch =
                TableBatch("cart", listOf(
                    ContentValueMaps().apply {
                        // Both values are read from the view when run() executes, not when the
                        // action is built.
                        putInteger("similarity_hashcode",  view.hashCode())
                        putInteger("quantity",  view.quantity)
                    }))
            cartTable.database.updateRows(
                mutableListOf<TableBatch>().apply {
                    add(recapBatch)
                },
                QueryBuilder.equalsLong("cart", "_id", view.id)
            )
            val furniture: Furniture = view.configuration.furniture()
            if (!furniture.hasMultipleVariants()) {
                // Leaves only the lambda, so the cart update above is kept and only the
                // configuration update is skipped.
                return@runInTransaction
            }
            val configurationBatch =
                TableBatch("furniture_configuration", listOf( ContentValueMaps().apply {
                        putLong("variant_id", furniture.currentVariant()?.id())
                    }
                ))
            cartTable.database.updateRows(
                mutableListOf<TableBatch>().apply {
                    add(configurationBatch)
                },
                QueryBuilder.equalsLong(
                    "furniture_configuration", "_id", view.configuration.id)
            )
        }
    }
}
