/*
 * Fills a furniture item's image view. With a URL, it loads that URL through the outer adapter's
 * Glide request manager, using the options for the adapter's mPhotoStyle. With a null URL, it
 * shows the no-photo drawable.
 */
package app.cart

import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import app.text.util.callback.ProjectCallback

class PhotoLoadCallback(
	private val holder: FurnitureAdapter.FurnitureItem,
	private val url: String?
) : ProjectCallback<TalrerelImageView> {
	override fun call(source: TalrerelImageView) {
		if (url != null) {
			val request =
				holder.outer
					.glide(context = source.context)
					.load(url)
					.apply(FurnitureAdapter.glideOptionsByStyle[holder.outer.mPhotoStyle]!!)
			// the last two arguments are the helper's defaults: aspect kept, no background
			source.set(zzds.x(request, source, holder.outer.mPhotoStyle, false, 0))
		} else {
			source.setImageResource(R.drawable.placeholder_no_photo)
		}
	}
}
