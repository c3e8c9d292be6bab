/*
 * RxJava consumer that casts each received item to Catalog, wraps it with the catalog fragment
 * adapter's CatalogItem2, and appends the result to the shared item list.
 */
package app.ralralix.listeners

import com.talrerel.quadenix.android.activities.fragments.CatalogListFragment
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.cart.CatalogAdapter
import io.reactivex.rxjava3.functions.Consumer

class CatalogItemAdder<T : Any>(
    val parent: CatalogListFragment,
    val items: MutableList<Any>
) : Consumer<T> {

    override fun accept(item: T) {
        items += parent.adapter!!.CatalogItem2(
            item as Catalog
        )
    }
}
