/*
 * Shows photos as list cells and reports taps to registered listeners. createItem turns a Photo
 * and its position into a PhotoItem keyed by that position and the photo's local path or URL;
 * binding loads that path with Glide. Elevation and cardStyle are read when a holder is created.
 * itemSize, isHorizontal, showTouchFeedback, photoStyle and bitmapConfig are read on every bind,
 * so changing them takes effect at the next bind. The properties at the end are other names for
 * these same fields.
 */
package app.cart

import android.graphics.Bitmap
import android.util.Pair
import android.view.View
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.showcase.listener.PhotoClickListener
import app.support.AppResources
import app.support.ViewUtils
import com.talrerel.quadenix.android.helpers.ThemeHelper
import app.ui.recycler.ItemAdapter
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.item.BaseListItem
import app.ui.recycler.item.ListItem
import app.showcase.TintableView
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.server.Photo
import app.documents.cache.DocumentCache
import app.text.util.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.lang.ref.WeakReference

class PhotoAdapter(context: Fragment, val elevation: Float) : ItemAdapter<PhotoAdapter.PhotoItem>() {

	val listeners: HashSet<PhotoClickListener> = HashSet()
	/**
	 * Zero or less leaves the cell at its inflated size. A positive value becomes the width when
	 * isHorizontal is true and the height otherwise; for example, 200 when vertical sets the
	 * height to 200.
	 */
	var itemSize: Int = 0
	var photoStyle: PhotoStyle = PhotoStyle.FIT_CENTER
	var bitmapConfig: Bitmap.Config = Bitmap.Config.RGB_565
	var showTouchFeedback: Boolean = true
	var isHorizontal: Boolean = false
	var cardStyle: ThemeHelper.BackgroundOptions? = null

	init {
		fragmentRef = WeakReference<Fragment>(context)
	}

	override fun onItemClick(item: PhotoItem, position: Int): Boolean {
		item as PhotoItem
		for (listener in listeners) {
			// Listeners get the path or URL held in the key, not the Photo; for example, a tap at
			// position 2 calls onPhotoClick(path, 2).
			listener.onPhotoClick(item.content().second, position)
		}
		return false
	}

	fun createItem(position: Int, photo: Photo): PhotoItem {
		val photoDocument = photo.asDocument()
		// The !! operator throws if the document has neither a local path nor a URL.
		val key =
			PhotoKey(
				first = position,
				second = DocumentCache.pathOrUrl(photoDocument)!!
			)
		return PhotoItem(key = key)
	}

	/**
	 * Keys compare, test equality and hash by position alone. Two keys at position 3 with
	 * different paths are equal, and the key at 1 sorts before the key at 3.
	 */
	class PhotoKey(first: Int?, second: String) : Pair<Int, String>(first, second), Comparable<PhotoKey> {

		override fun compareTo(other: PhotoKey): Int =
			when {
				first < other.first -> -1
				first == other.first -> 0
				else -> 1
			}

		override fun equals(other: Any?): Boolean =
			other != null &&
				other.javaClass == PhotoKey::class.java &&
				first == (other as PhotoKey).first

		override fun hashCode(): Int = first
	}

	inner class PhotoViewHolder(view: View, adapter: FlexibleAdapter<*>) :
		CollapsibleViewHolder(view, adapter) {

		val photo: TalrerelImageView
			by lazy { view.findViewById<TalrerelImageView>(R.id.item_simple_photo_photo) }

		val touchFeedback: View
			by lazy { view.findViewById<View>(R.id.item_selection) }
	}

	inner class PhotoItem(key: PhotoKey) :
		BaseListItem<PhotoKey, PhotoViewHolder>(key) {

		/**
		 * Elevation above 0.5 selects the card layout. createViewHolderInternal casts the root to
		 * CardView using the same threshold, so the two checks must stay in step. For example, 0.3
		 * gives the flat layout with no card elevation, and 4.0 gives the card layout with
		 * elevation 4.0.
		 */
		override fun getLayoutResInternal(): Int =
			if (elevation > 0.5) R.layout.item_simple_photo_elevation
			else R.layout.item_simple_photo_noelevation

		override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): PhotoViewHolder {
			val hasElevation = elevation > 0.5
			val viewHolder = PhotoViewHolder(view, adapter)
			if (hasElevation) (view as CardView).cardElevation = elevation
			cardStyle?.let {
				// Padding is four times the style's value on every side; for example, 3 gives 12.
				val padding = it.padding * 4
				view.setPadding(padding, padding, padding, padding)
				if (view is TintableView) ThemeHelper.applyCardStyle(null, view, cardStyle!!)
			}
			return viewHolder
		}

		override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): PhotoViewHolder =
			PhotoViewHolder(view, adapter)

		override fun bindViewHolderInternal(
			adapter: FlexibleAdapter<*>,
			holder: PhotoViewHolder,
			position: Int,
			payloads: List<*>?
		) {
			val photoHolder = holder
			val photoPathOrUrl = content().second

			if (showTouchFeedback) photoHolder.touchFeedback.visibility = View.VISIBLE
			else photoHolder.touchFeedback.visibility = View.GONE
			if (itemSize > 0) {
				val layoutParams = photoHolder.itemView.layoutParams
				if (isHorizontal) layoutParams.width = itemSize
				else layoutParams.height = itemSize
				photoHolder.itemView.layoutParams = layoutParams
			}
			photoHolder.photo.set(
				glide(context = photoHolder.photo.context)
					.load(photoPathOrUrl)
					.apply(
						GLIDE_OPTIONS[photoStyle]!!
							.format(
								if (bitmapConfig == Bitmap.Config.RGB_565)
									DecodeFormat.PREFER_RGB_565
								else DecodeFormat.PREFER_ARGB_8888
							)
					)
			)
		}
	}

	companion object {
		/**
		 * Holds one entry per PhotoStyle value, so a lookup by photoStyle finds options as long as
		 * the map is left unchanged. The decode format is not set here; binding chooses it.
		 */
		val GLIDE_OPTIONS: HashMap<PhotoStyle, RequestOptions> =
			HashMap<PhotoStyle, RequestOptions>().apply {
				for (value in PhotoStyle.values()) {
					this[value] =
						zzds.e0(value)
							.placeholder(R.drawable.placeholder_no_photo)
							.sizeMultiplier(AppResources.fontScale)
				}
			}
	}

	// For DatasheetFragment: the names its album tab sets the adapter up by.
	var backgroundOptions: ThemeHelper.BackgroundOptions?
		get() = cardStyle
		set(value) { cardStyle = value }

	/** Photos of a fixed height ([imageHeight]) rather than a fixed width. */
	var fixedHeight: Boolean
		get() = !isHorizontal
		set(value) { isHorizontal = !value }

	/**
	 * Shares its field with itemSize. With fixedHeight true, isHorizontal is false, so a bound
	 * cell takes this value as its height.
	 */
	var imageHeight: Int
		get() = itemSize
		set(value) { itemSize = value }

	var quality: Bitmap.Config
		get() = bitmapConfig
		set(value) { bitmapConfig = value }

	/** The photo layouts have no caption line: photos are shown without one, and asking for captions fails. */
	var showsCaptions: Boolean = false
		set(value) {
			// Setting false is accepted; setting true throws IllegalArgumentException before
			// anything is stored.
			require(!value) { "PhotoAdapter shows no captions" }
			field = value
		}

}
