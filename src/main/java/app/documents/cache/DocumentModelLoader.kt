/*
 * Adapts catalog documents and photos to Glide's loader chain. For a Document, buildLoadData
 * resolves a path or URL through DocumentCache and hands it to the String-to-InputStream loader
 * that Glide built. A Photo is converted with asDocument and passed on to the Document loader, so
 * both end up on the same string loaders.
 */
package app.documents.cache

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.talrerel.quadenix.core.model.objects.server.Document
import com.talrerel.quadenix.core.model.objects.server.Photo
import java.io.InputStream

/**
 * Lets Glide load a catalog [Document] (the lists hand it documents and photos): its cached file
 * once downloaded, else its URL ([DocumentCache.pathOrUrl]), through Glide's own string loaders.
 */
class DocumentModelLoader(private val pathLoader: ModelLoader<String, InputStream>) : ModelLoader<Document, InputStream> {

    /**
     * When pathOrUrl yields null, this returns null load data, so this loader gives Glide nothing
     * to fetch for that model.
     */
    override fun buildLoadData(model: Document, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? =
        DocumentCache.pathOrUrl(model)?.let { pathLoader.buildLoadData(it, width, height, options) }

    /**
     * handles always answers true. A document without a path or URL is turned away later, in
     * buildLoadData.
     */
    override fun handles(model: Document): Boolean = true

    class Factory : ModelLoaderFactory<Document, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Document, InputStream> =
            DocumentModelLoader(multiFactory.build(String::class.java, InputStream::class.java))

        override fun teardown() {}
    }

    /** A [Photo] loads as its document. */
    class PhotoLoader(private val documentLoader: ModelLoader<Document, InputStream>) : ModelLoader<Photo, InputStream> {
        override fun buildLoadData(model: Photo, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream>? =
            documentLoader.buildLoadData(model.asDocument(), width, height, options)

        override fun handles(model: Photo): Boolean = true

        class Factory : ModelLoaderFactory<Photo, InputStream> {
            override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Photo, InputStream> =
                PhotoLoader(multiFactory.build(Document::class.java, InputStream::class.java))

            override fun teardown() {}
        }
    }
}
