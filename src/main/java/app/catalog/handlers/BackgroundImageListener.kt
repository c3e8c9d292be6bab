/*
 * Glide request listener that reveals the background view holder's container once the drawable is
 * ready; a failed load leaves the container as it is.
 */
package app.catalog.handlers

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragmentBackground
import app.support.ViewUtils

class BackgroundImageListener(private val owner: CatalogFragmentBackground.ViewHolder) : RequestListener<Drawable> {
    /**
     * Returning false lets Glide go on with its normal failure handling for the target.
     */
    override fun onLoadFailed(
        error: GlideException?,
        model: Any,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean = false

    override fun onResourceReady(
        drawable: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        ViewUtils.reveal(owner.container)
        // False means the event is not consumed, so Glide still sets the drawable on its target
        // after the reveal.
        return false
    }
}
