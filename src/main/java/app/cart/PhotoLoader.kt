package app.cart

import app.text.util.callback.ProjectCallback
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.util.views.TalrerelImageView

/**
 * Receives an TalrerelImageView as T and loads the owner's furniture photo into it, using the
 * adapter's photo style for both the request options and the view binding.
 */
class PhotoLoader<T>(val owner: FurnitureAdapter.FurnitureViewHolder) : ProjectCallback<T> {
    override fun call(t: T) {
        val innersView = t as TalrerelImageView
        val glide = owner.adapter.glide(innersView.context)
        // Throws if the owner has no details or no photo URL yet; callers must only invoke this
        // once details are set.
        val load = glide.r(owner.details!!.photoUrl!!)
        innersView.set(
            zzds.x(
                load.M(
                    FurnitureAdapter.glideOptionsByStyle.get(owner.adapter.photoStyle)!!
                ),
                innersView,
                owner.adapter.photoStyle
            )
        )
    }
}
