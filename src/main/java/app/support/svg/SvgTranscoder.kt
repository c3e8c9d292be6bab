/*
 * A Glide request listener for PictureDrawable loads that only switches the target image view's
 * layer type and never consumes the result. It acts only on ImageViewTarget targets.
 */
package app.support.svg

import android.graphics.drawable.PictureDrawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target

/**
 * Readies the image view of an SVG photo request for its [PictureDrawable]: a picture is drawn by
 * software only, so the view's layer turns software once the picture is ready, and back to none
 * when the load fails. Returns false so Glide still sets the result on the view.
 */
class SvgTranscoder : RequestListener<PictureDrawable> {
    /**
     * On failure, the layer goes back to none, so an error or placeholder drawable is drawn as
     * usual.
     */
    override fun onLoadFailed(
        error: GlideException?,
        model: Any?,
        target: Target<PictureDrawable>,
        isFirstResource: Boolean
    ): Boolean {
        (target as? ImageViewTarget<*>)?.view?.setLayerType(View.LAYER_TYPE_NONE, null)
        // Returning false lets Glide go on to show its error or placeholder drawable.
        return false
    }

    /**
     * Targets that are not image view targets pass through untouched on success as well as on
     * failure.
     */
    override fun onResourceReady(
        resource: PictureDrawable,
        model: Any,
        target: Target<PictureDrawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        (target as? ImageViewTarget<*>)?.view?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        return false
    }
}
