package app.ralralix.listeners

import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.cart.CatalogAdapter
import io.reactivex.rxjava3.functions.Consumer

class CatalogItemAdder<T : Any>(
    val parent: BookmarksFragment,
    val items: MutableList<Any>
) : Consumer<T> {

    override fun accept(item: T) {
        // Throws if catalogAdapter is unset or the item is not a Catalog; each accepted item
        // appends one entry.
        items += CatalogAdapter.CatalogItem2(
            parent.catalogAdapter!!,
            item as Catalog
        )
    }
}
