/*
 * Loads a category photo from a URL into an image view with Glide, using the adapter's request
 * manager and the adapter's per-style request options.
 */
package app.cart

import android.graphics.drawable.PictureDrawable
import app.support.ViewUtils
import app.support.svg.SvgTranscoder
import app.text.util.PhotoStyle
import com.bumptech.glide.RequestBuilder
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.adapters.CategoryAdapter
import com.talrerel.quadenix.android.util.views.TalrerelImageView

internal class CategoryPhotoLoader(
	private val adapter: CategoryAdapter,
	private val url: String,
	private val categoryPhotoStyle: PhotoStyle?,
	private val keepAspect: Boolean
) : (TalrerelImageView) -> Unit {
	override fun invoke(source: TalrerelImageView) {
		ViewUtils.resetImage(source, null)
		val request: RequestBuilder<*> = adapter
			.glide(context = source.context)
			.let { requestManager ->
				if (url.endsWith("svg")) {
					requestManager.`as`(PictureDrawable::class.java).listener(SvgTranscoder())
				} else {
					requestManager.asDrawable()
				}
			}
			.load(url)
			.apply(CategoryAdapter.GLIDE_OPTIONS[categoryPhotoStyle]!!)
		if (!keepAspect) ViewUtils.resetImage(source, null)
		source.set(
			zzds.w(request, source, categoryPhotoStyle!!, !keepAspect, adapter.cellStyle!!.backgroundColor)
		)
	}
}
