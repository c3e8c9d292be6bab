package com.talrerel.quadenix.android.activities.fragments.home

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Watches the load of a home page's photo: once it shows, the solid background set while it
 * loaded is taken away; a failed load keeps it.
 */
class PhotoLoadListener(private val holder: SlideHomepageFragment.HomepageViewHolder) : RequestListener<Drawable> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean = false

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        holder.photo.background = null
        // False lets Glide still set the image on its target.
        return false
    }
}
