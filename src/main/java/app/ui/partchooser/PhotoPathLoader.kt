/*
 * Loader object for an image view. It shows the photo at a path using the owning adapter's
 * per-style Glide options, or the no-photo drawable with centerCropOptions when the path is null.
 * Unlike PartPhotoLoader, it has no circle-crop branch.
 */
package app.ui.partchooser

import app.ui.partchooser.PartChooserAdapter.PartChooserContentItem
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView

class PhotoPathLoader(val owner: PartChooserContentItem, val photoPath: String?) :
    Function1<TalrerelImageView, Unit> {
    override fun invoke(it: TalrerelImageView) {
        if (photoPath != null) {

            val glide = owner.adapter.glide(it.context).load(
                photoPath
            )

            // Throws if the map has no entry for the adapter's current style.
            val glideRequestOptions = PartChooserAdapter.glideOptionsByStyle[owner.adapter.photoStyle]!!

            // the last two arguments are the helper's defaults: aspect kept, no background
            it.set(zzds.x(glide.apply(glideRequestOptions), it, owner.adapter.photoStyle, false, 0))

        } else
            it.set(owner.adapter.glide(it.context).load(R.drawable.placeholder_no_photo).apply(
                PartChooserAdapter.centerCropOptions
            ))
    }

}
