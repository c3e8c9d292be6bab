package app.catalog.handlers

import app.ui.recycler.item.ListItem
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogCategoryChildFragment
import com.talrerel.quadenix.core.model.objects.server.CategoryChild
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.jvm.internal.Ref

class CategoryChildSubscriber(val host: CatalogCategoryChildFragment.RefreshAction, val state: CatalogCategoryChildFragment.FurnitureViewHolder, val observable: Flowable<CategoryChild>, val items: ArrayList<ListItem<*, *>>, val hasPrice: Ref.BooleanRef) : () -> Disposable {

    /**
     * Results are observed on the scheduler from AndroidSchedulers.mainThread(). Each child is added to the
     * list, errors are reported, and the list is submitted once the stream completes.
     */
    override fun invoke(): Disposable {
        return observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(CategoryChildConsumer(this), ErrorConsumer(this), ItemsUpdateRunnable(this))
    }
}
