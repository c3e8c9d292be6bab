package app.catalog.handlers

import app.ui.recycler.item.ListItem
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.quadenix.core.model.objects.server.CategoryChild
import kotlin.jvm.internal.Ref

class CategoryChildSubscriber(val host: CatalogCategoryChildFragment.RefreshAction, val state: CatalogCategoryChildFragment.FurnitureViewHolder, val observable: p1.b.a.b.i<CategoryChild>, val items: ArrayList<ListItem>, val hasPrice: Ref.BooleanRef) : () -> p1.b.a.c.c {

    /**
     * Results are observed on the scheduler from p1.b.a.a.a.a.b(). Each child is added to the
     * list, errors are reported, and the list is submitted once the stream completes.
     */
    override fun invoke(): p1.b.a.c.c {
        return observable.r(p1.b.a.a.a.a.b())
                .v(CategoryChildConsumer(this), ErrorConsumer(this), ItemsUpdateRunnable(this))
    }
}
