/*
 * A Glide listener that takes away a view's placeholder background once its image is ready. It
 * returns false on both outcomes, so Glide's own handling always goes on.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Watches the load of a photo: once it shows, the solid background set on [view] while it loaded
 * is taken away; a failed load keeps it.
 */
open class PhotoLoadListener(private val view: View) : RequestListener<Drawable> {
    /** A home page's photo. */
    constructor(holder: SlideHomepageFragment.HomepageViewHolder) : this(holder.photo)

    /**
     * Returning false lets Glide carry on with its own failure handling; the background stays in
     * place.
     */
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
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
        view.background = null
        // False lets Glide still set the image on its target.
        return false
    }
}
