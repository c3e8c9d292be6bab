package app.cart

import app.text.util.callback.ProjectCallback
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.util.views.TalrerelImageView

/**
 * Receives an TalrerelImageView as T and loads the owner's furniture photo into it, using the
 * adapter's photo style for both the request options and the view binding.
 */
class PhotoLoader<T>(val owner: FurnitureAdapter.FurnitureItem) : ProjectCallback<T> {
    override fun call(t: T) {
        val innersView = t as TalrerelImageView
        val glide = owner.outer.glide(innersView.context)
        // Throws if the owner has no details or no photo URL yet; callers must only invoke this
        // once details are set.
        val load = glide.load(owner.details!!.photoUrl!!)
        innersView.set(
            zzds.x(
                load.apply(
                    FurnitureAdapter.glideOptionsByStyle.get(owner.outer.mPhotoStyle)!!
                ),
                innersView,
                owner.outer.mPhotoStyle
            )
        )
    }
}
