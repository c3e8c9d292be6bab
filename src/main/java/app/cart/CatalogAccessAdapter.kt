/*
 * Shows catalog accesses as rows with a name and an optional photo, and forwards row clicks to
 * registered callbacks. CatalogAccessItem wraps one CatalogAccess and binds it into a
 * CatalogAccessHolder, whose name and photo views are found once per view. Photo requests reuse
 * Glide options that the companion object builds once for each PhotoStyle. A click reaches
 * onItemClick, which hands the clicked item's CatalogAccess to each listener in the order the
 * listeners were added.
 */
package app.cart

import android.app.Activity
import android.view.View
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import app.support.AppResources
import app.ui.recycler.ItemAdapter
import app.ui.recycler.item.BaseListItem
import app.ui.recycler.item.ListItem
import app.ui.animation.CollapsibleViewHolder
import app.catalog.access.CatalogAccess
import app.text.util.PhotoStyle
import com.bumptech.glide.request.RequestOptions
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

/**
 * Lists catalog accesses and notifies its listeners when one is clicked.
 */
class CatalogAccessAdapter constructor(activity: Activity): ItemAdapter<ListItem<*, *>>() {
    /**
     * A LinkedHashSet calls the callbacks in insertion order. Adding the same lambda instance
     * twice has no effect.
     */
    val listeners: MutableSet<(CatalogAccess)->Unit> = LinkedHashSet()

    init {
        // The activity is held only through a WeakReference, so this adapter alone does not keep
        // it reachable.
        activityRef = WeakReference<Activity>(activity)
    }

    inner class CatalogAccessItem constructor(catalogAccess: CatalogAccess): BaseListItem<CatalogAccess, FlexibleViewHolder>(catalogAccess) {

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View) =
                CatalogAccessHolder(view, adapter)
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View) =
                CatalogAccessHolder(view, adapter)
        /**
         * The name is always rebound. The photo is loaded only when a URL is present. Otherwise
         * the view is set to GONE, so a recycled row hides any earlier item's photo instead of
         * showing it.
         */
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: FlexibleViewHolder, i: Int, payloads: List<*>?) = with(holder as CatalogAccessHolder) {
            val context = itemView.context
            val catalogAccess = content() as CatalogAccess

            name.text = catalogAccess.name
            val photoUrl = catalogAccess.photo
            if (photoUrl != null) {
                // FIT_CENTER is always used here. The `!!` lookup holds because the companion map
                // gets an entry for every PhotoStyle value.
                photo.set(zzds.x(glide(context).load(photoUrl).apply(glideOptions[PhotoStyle.FIT_CENTER]!!), photo, PhotoStyle.FIT_CENTER, false, 0))
                photo.visibility = View.VISIBLE
            } else {
                photo.visibility = View.GONE
            }
        }
        override fun getLayoutResInternal() = R.layout.item_catalog_access
    }

    override fun onItemClick(clicked: ListItem<*, *>, position: Int): Boolean {
        // The cast assumes this adapter only holds CatalogAccessItem rows. Any other item type
        // throws ClassCastException before any listener runs.
        clicked as CatalogAccessItem
        this.listeners.forEach { listener ->
            listener(clicked.content() as CatalogAccess)
        }
        return false
    }

    /**
     * Catalog Access holder
     */
    class CatalogAccessHolder(view: View, adapter: FlexibleAdapter<*>): CollapsibleViewHolder(view, adapter) {
        /**
         * Both lookups throw if the inflated layout lacks these ids, and the casts assume these
         * exact view types.
         */
        val name: TalrerelTextView = view.findViewById<View>(R.id.catalog_access_name)!! as TalrerelTextView
        val photo: TalrerelImageView = view.findViewById<View>(R.id.catalog_access_photo)!! as TalrerelImageView
    }

    companion object {
        /**
         * This map is filled once, with one entry per PhotoStyle value. sizeMultiplier takes
         * AppResources.fontScale as it is at that moment, so a later font-scale change does not
         * alter these options.
         */
        private val glideOptions = hashMapOf<PhotoStyle, RequestOptions>().apply {
            PhotoStyle.values().forEach { style ->
                this@apply[style] = zzds.e0(style).sizeMultiplier(AppResources.fontScale).placeholder(R.drawable.placeholder_no_photo).error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
