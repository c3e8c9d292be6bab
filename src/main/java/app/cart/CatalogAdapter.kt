/*
 * Shows catalogs as list rows with a name and a thumbnail, and reports a tapped row to every
 * registered click listener. Each row is a CatalogItem2 wrapping one Catalog. Binding fills the
 * name and starts a Glide request for the catalog photo, with request options taken from
 * GLIDE_OPTIONS by the catalog's thumbnail style. A catalog without a photo shows the no-photo
 * drawable instead. Empty items get a holder whose views are null, so binding reaches them only
 * through safe calls.
 */
package app.cart

import androidx.fragment.app.Fragment
import android.view.View
import app.showcase.listener.CatalogClickListener
import app.support.AppResources
import app.ui.recycler.ItemAdapter
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.item.BaseListItem
import app.ui.recycler.item.ListItem
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.documents.cache.DocumentCache
import app.text.util.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.lang.ref.WeakReference
import android.widget.TextView

internal class CatalogAdapter(fragment: Fragment?) : ItemAdapter<ListItem<*, *>>() {

	/**
	 * Each tap notifies every listener in this set. A HashSet keeps one entry per listener object,
	 * so adding the same one twice still notifies it once.
	 */
	val listeners: HashSet<CatalogClickListener> = HashSet()

	init {
		fragmentRef = WeakReference(fragment)
	}

	override fun onItemClick(item: ListItem<*, *>, position: Int): Boolean {
		// The cast assumes every item is a CatalogItem2 and throws ClassCastException for any
		// other ListItem.
		item as CatalogItem2
		for (listener in listeners) {
			listener.onCatalogClick(item.content(), position)
		}
		return false
	}

	internal inner class CatalogItem2 : BaseListItem<Catalog, CatalogViewHolder> {
		override fun getLayoutResInternal(): Int = R.layout.item_catalog

		override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View) =
			CatalogViewHolder(view, adapter, false)

		override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): CatalogViewHolder =
			CatalogViewHolder(view, adapter, true)

		constructor(catalog: Catalog) : super(catalog)

		constructor(empty: Boolean, i: Int) : super(empty, i, false)

		override fun bindViewHolderInternal(
			adapter: FlexibleAdapter<*>,
			holder: CatalogViewHolder,
			position: Int,
			payloads: List<*>?
		) {
			val catalogHolder = holder
			catalogHolder.nameView?.setText(content().name)
			val photo = content().photo()
			if (photo != null) {
				// Both !! operators throw: the first if the document has neither a local path nor
				// a URL, the second if the style has no entry. GLIDE_OPTIONS is filled with one
				// entry per PhotoStyle value.
				val request =
					glide(catalogHolder.itemView.context)
						.load(DocumentCache.pathOrUrl(photo.asDocument())!!)
						.apply(GLIDE_OPTIONS[content().catalogThumbnailPhotoStyle()]!!)
				catalogHolder.backgroundImage?.let { backgroundImage ->
					// the last two arguments are the helper's defaults: aspect kept, no background
					backgroundImage.set(
						zzds.x(
							request,
							backgroundImage,
							content().catalogThumbnailPhotoStyle(),
							false,
							0,
						)
					)
				}
			} else {
				catalogHolder.backgroundImage?.setImageResource(R.drawable.placeholder_no_photo)
			}
		}
	}

	/**
	 * With isEmpty true, both views stay null without any lookup, which is why binding uses safe
	 * calls on them.
	 */
	internal class CatalogViewHolder(view: View, adapter: FlexibleAdapter<*>, isEmpty: Boolean) :
		CollapsibleViewHolder(view, adapter) {
		val backgroundImage: TalrerelImageView? =
			if (isEmpty) null
			else itemView.findViewById(R.id.item_catalog_background)

		val nameView: TextView? =
			if (isEmpty) null
			else itemView.findViewById(R.id.item_catalog_name)
	}

	companion object {
		/**
		 * Built once when the companion loads, with one entry per PhotoStyle value. Each entry
		 * adds the font-scale size multiplier, RGB_565 decoding, and the no-photo and error
		 * drawables to the options for that style.
		 */
		val GLIDE_OPTIONS: HashMap<PhotoStyle, RequestOptions> =
			HashMap<PhotoStyle, RequestOptions>().apply {
				for (value in PhotoStyle.values()) {
						this[value] =
							zzds.e0(value)
								.sizeMultiplier(AppResources.fontScale)
								.format(DecodeFormat.PREFER_RGB_565)
								.placeholder(R.drawable.placeholder_no_photo)
								.error(R.drawable.placeholder_photo_error)
					}
			}
	}
}
