/*
 * Shows videos as list rows with a name and a thumbnail, and passes a tapped row's Video to one
 * optional listener. Binding loads the video's photo path or URL with Glide, using the options for
 * the fixed FIT_CENTER style. A video without one shows the no-photo drawable on the app
 * background colour.
 */
package app.cart

import android.view.View
import androidx.fragment.app.Fragment
import app.showcase.listener.VideoClickListener
import app.support.AppResources
import app.support.ViewUtils
import app.ui.recycler.ItemAdapter
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.item.BaseListItem
import app.ui.recycler.item.ListItem
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.server.Video
import app.text.util.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.lang.ref.WeakReference
import android.widget.TextView

class VideoAdapter(fragment: Fragment) : ItemAdapter<VideoAdapter.VideoItem>() {

	/**
	 * Only one listener is held: setting it replaces the previous one, and null leaves taps
	 * unreported.
	 */
	var listener: VideoClickListener? = null
	/**
	 * Because this is a val, only the FIT_CENTER entry of GLIDE_OPTIONS is ever used here.
	 */
	val photoStyle = PhotoStyle.FIT_CENTER

	init {
		fragmentRef = WeakReference(fragment)
	}

	override fun onItemClick(item: VideoItem, position: Int): Boolean {
		item as VideoItem
		listener?.onVideoClick(item.content())
		return false
	}

	inner class VideoItem(video: Video) : BaseListItem<Video, VideoViewHolder>(video) {
		override fun getLayoutResInternal(): Int = R.layout.item_video

		override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): VideoViewHolder =
			VideoViewHolder(view, adapter)

		override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): VideoViewHolder =
			VideoViewHolder(view, adapter)

		override fun bindViewHolderInternal(
			adapter: FlexibleAdapter<*>,
			holder: VideoViewHolder,
			position: Int,
			payloads: List<*>?
		) {
			val videoHolder = holder
			val context = videoHolder.itemView.context
			val video = content()
			videoHolder.nameView.text = video.name
			val biggestPhotoUrl = video.photoPathOrUrl()
			if (biggestPhotoUrl != null) {
				// The photo view is reset in both branches before its new content is set, since
				// holders are reused between rows.
				ViewUtils.resetImage(videoHolder.photo, null)
				val request =
					glide(context)
						.load(biggestPhotoUrl)
						.apply(GLIDE_OPTIONS[photoStyle]!!)
				// the last two arguments are the helper's defaults: aspect kept, no background
				videoHolder.photo.set(zzds.x(request, videoHolder.photo, photoStyle, false, 0))
			} else {
				ViewUtils.resetImage(videoHolder.photo, null)
				videoHolder.photo.setBackgroundColor(AppResources.getColorCompat(context, R.color.background))
				videoHolder.photo.setImageResource(R.drawable.placeholder_no_photo)
			}
		}
	}

	/**
	 * Empty holders do the same lookups, so both ids must exist in the layout. A missing id throws
	 * when the holder is built, because both views are typed non-null.
	 */
	class VideoViewHolder(view: View, adapter: FlexibleAdapter<*>) : CollapsibleViewHolder(view, adapter) {
		val nameView: TextView = itemView.findViewById(R.id.item_video_name)

		val photo: TalrerelImageView = itemView.findViewById(R.id.item_video_photo)
	}

	companion object {

		/**
		 * Built once, with one entry per PhotoStyle value. Each entry adds the font-scale size
		 * multiplier and the no-photo and error drawables to that style's options.
		 */
		val GLIDE_OPTIONS: HashMap<PhotoStyle, RequestOptions> =
			HashMap<PhotoStyle, RequestOptions>().apply {
				for (value in PhotoStyle.values()) {
						this[value] =
							zzds.e0(value)
								.sizeMultiplier(AppResources.fontScale)
								.placeholder(R.drawable.placeholder_no_photo)
								.error(R.drawable.placeholder_photo_error)
					}
			}
	}
}
