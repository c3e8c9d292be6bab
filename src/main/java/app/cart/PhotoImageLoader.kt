/*
 * Loads one cart photo URL into whatever image view it is invoked with, using the style's options
 * from CartAdapter.photoOptions, then refreshes that view's background through ViewUtils.
 */
package app.cart

import app.cart.CartAdapter.CartItem
import app.support.ViewUtils
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import app.text.util.PhotoStyle

class PhotoImageLoader constructor(private val host: CartItem, private val url: String, private val photoStyle: PhotoStyle): (TalrerelImageView)->Unit {
    override fun invoke(photoView: TalrerelImageView) {
        // The `!!` throws if CartAdapter.photoOptions has no entry for this photoStyle.
        photoView.set(zzds.x(host.outer.glide(photoView.context).load(url).apply(CartAdapter.photoOptions[photoStyle]!!), photoView, photoStyle, false, 0))
        ViewUtils.refreshBackground(photoView, null)
    }
}
