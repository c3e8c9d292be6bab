/*
 * Function object that loads a part's photo into an image view, choosing Glide options from the
 * owning adapter. With no path, it loads the no-photo drawable with centerCropOptions. With a
 * path, it applies circleCropOptions when the adapter's isRoundMini is set, and otherwise the
 * options for the adapter's photo style.
 */
package app.ui.partchooser

import app.ui.partchooser.PartChooserAdapter.PartChooserContentItem
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.BasePart

class PartPhotoLoader(
  val photoPath: String?,
  val owner: PartChooserContentItem,
  part: BasePart<*>,
  item: PartChooserItem
) : (TalrerelImageView) -> Unit {

  override fun invoke(it: TalrerelImageView) {
    if (photoPath != null) {

      val glide = owner.adapter.glide(it.context).load(
        photoPath
      )

      it.set(if (owner.adapter.isRoundMini)
        glide.apply(PartChooserAdapter.circleCropOptions)
      else {

        // Requires an entry for the adapter's current style; a missing entry throws.
        val glideRequestOptions = PartChooserAdapter.glideOptionsByStyle[owner.adapter.photoStyle]!!

        // the last two arguments are the helper's defaults: aspect kept, no background
        zzds.x(glide.apply(glideRequestOptions), it, owner.adapter.photoStyle, false, 0)
      })

    } else
      it.set(owner.adapter.glide(it.context).load(R.drawable.placeholder_no_photo).apply(
        PartChooserAdapter.centerCropOptions
      ))
  }
}
