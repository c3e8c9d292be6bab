/*
 * Fills a category image view when there is no photo to load: it optionally paints the background
 * in the adapter cell style's colour, then always sets the no-photo drawable; cellStyle must be
 * non-null only when tinting.
 */
package app.cart

import app.support.AppResources
import com.talrerel.quadenix.android.adapters.CategoryAdapter
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView

internal class CategoryBackgroundSetter(
	private val adapter: CategoryAdapter,
	private val tintBackground: Boolean
) : (TalrerelImageView) -> Unit {
	override fun invoke(source: TalrerelImageView) {
		if (tintBackground) {
			source.setBackgroundColor(AppResources.getColorCompat(source.context, adapter.cellStyle!!.backgroundColor))
		}
		source.setImageResource(R.drawable.placeholder_no_photo)
	}
}
