/*
 * Configures Glide for the app: requests decode to ARGB_8888 by default, HTTP URLs are loaded
 * through HttpGlideUrlLoader, and SVG input streams are decoded and then turned into
 * PictureDrawables.
 */
package com.talrerel.quadenix.android.util

import android.content.Context
import android.graphics.drawable.PictureDrawable
import app.common.base.android.image.svg.SvgDecoder
import app.common.base.android.image.svg.SvgDrawableTranscoder
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.bumptech.glide.request.RequestOptions
import com.caverock.androidsvg.SVG
import java.io.InputStream

/**
 * Register an AppGlideModule implementation to change Glide's configuration.
 */
class GlideConfiguration : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val requestOptions = RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)
        // The combined options become the builder's default for every request (the builder checks
        // them for null).
        builder.setDefaultRequestOptions(requestOptions)
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // replace removes any GlideUrl-to-InputStream loaders already registered before adding
        // this factory, so it becomes the one used for that pair.
        registry.replace(GlideUrl::class.java, InputStream::class.java, HttpGlideUrlLoader.Factory())
        registry.register(
            SVG::class.java,
            PictureDrawable::class.java,
            SvgDrawableTranscoder()
        )
        // Appended, so this decoder is tried after any InputStream-to-SVG decoders already
        // registered. With the transcoder above, it lets an SVG stream end up as a
        // PictureDrawable.
        registry.append(
            "legacy_append",
            InputStream::class.java, SVG::class.java, SvgDecoder()
        )
    }
}
