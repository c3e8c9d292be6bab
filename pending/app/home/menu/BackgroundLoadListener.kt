package app.home.menu

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Watches the load of the home's default background image: once it is shown, the plain color put
 * under it while loading is removed; on a failure the color stays.
 */
internal class BackgroundLoadListener(private val views: HomeLayoutViews) : RequestListener<Drawable> {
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
        views.defaultBackground.background = null
        // false: Glide still puts the image into the view.
        return false
    }
}
