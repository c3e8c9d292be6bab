package com.talrerel.quadenix.android.util

import android.content.Context
import android.graphics.drawable.PictureDrawable
import app.common.base.android.image.svg.SvgDecoder
import app.common.base.android.image.svg.SvgDrawableTranscoder
import com.bumptech.glide.module.AppGlideModule
import d.d.a.Glide
import d.d.a.GlideBuilder
import d.d.a.Registry
import d.d.a.q.DecodeFormat
import d.d.a.q.v.GlideUrl
import d.d.a.u.RequestOptions
import d.e.a.SVG
import java.io.InputStream

/**
 * Register an AppGlideModule implementation to change Glide's configuration.
 */
class GlideConfiguration : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // ARGB_8888 asks for full colour with alpha instead of a lower memory format.
        val requestOptions = d.d.a.e(
            builder,
            RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)
        )
        j1.b.a.b.a.b(requestOptions, "Argument must not be null")
        // The combined options become the builder's default for every request.
        builder.l = requestOptions
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Replaces how GlideUrl models are fetched as streams.
        registry.i(GlideUrl::class.java, InputStream::class.java, d.d.a.q.v.y.a.a_2())
        // Turns a decoded SVG into a PictureDrawable for display.
        registry.register(
            SVG::class.java,
            PictureDrawable::class.java,
            SvgDrawableTranscoder()
        )
        // Appended so stream to SVG decoding is tried after the decoders already registered.
        registry.d(
            "legacy_append",
            InputStream::class.java, SVG::class.java, SvgDecoder()
        )
    }
}
