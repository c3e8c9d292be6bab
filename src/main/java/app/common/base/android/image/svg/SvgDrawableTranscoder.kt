/*
 * Glide ResourceTranscoder that turns the SVG from SvgDecoder into a PictureDrawable.
 */
package app.common.base.android.image.svg

import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG

/** Turns a decoded SVG into a drawable (its rendered picture) that image views show. */
class SvgDrawableTranscoder : ResourceTranscoder<SVG, PictureDrawable> {
    /**
     * renderToPicture draws at the document size, which SvgDecoder set to the requested size when
     * that size was positive.
     */
    override fun transcode(toTranscode: Resource<SVG>, options: Options): Resource<PictureDrawable> =
        SimpleResource(PictureDrawable(toTranscode.get().renderToPicture()))
}
