/*
 * Glide ResourceDecoder that parses a stream with AndroidSVG into an SVG object, sizes its
 * document to the request and wraps it in a SimpleResource. SvgDrawableTranscoder then renders
 * that object for views.
 */
package app.common.base.android.image.svg

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

/** Decodes an SVG document (a vector photo of the catalog) from its stream, for Glide. */
class SvgDecoder : ResourceDecoder<InputStream, SVG> {

    // Any stream is offered to the parser; one that is not SVG fails in decode and Glide tries
    // its next decoder.
    override fun handles(source: InputStream, options: Options): Boolean = true

    /**
     * A zero or negative width or height, such as Glide's original-size marker, leaves that side
     * as the file states it.
     */
    override fun decode(source: InputStream, width: Int, height: Int, options: Options): Resource<SVG> {
        try {
            val svg = SVG.getFromInputStream(source)
            // The requested size becomes the picture's, so the drawable is drawn at the view's size.
            if (width > 0) svg.documentWidth = width.toFloat()
            if (height > 0) svg.documentHeight = height.toFloat()
            return SimpleResource(svg)
        } catch (e: SVGParseException) {
            // decode may only throw IOException, so the parse error is wrapped with its cause
            // kept, and Glide counts the load as failed.
            throw IOException("Cannot load SVG from stream", e)
        }
    }
}
