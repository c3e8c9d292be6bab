/*
 * Tells Glide how to turn a Document or a Photo into an InputStream. Documents go through
 * DocumentModelLoader.Factory, and Photos go through PhotoLoader.Factory, which asks the registry
 * for the Document loader registered here.
 */
package app.documents.cache

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.module.LibraryGlideModule
import com.talrerel.quadenix.core.model.objects.server.Document
import com.talrerel.quadenix.core.model.objects.server.Photo
import java.io.InputStream

/** Registers the catalog's documents and photos as models Glide loads ([DocumentModelLoader]). */
class DocumentGlideModule : LibraryGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // append adds these loaders after any loaders already registered for the same model and
        // data types.
        registry.append(Document::class.java, InputStream::class.java, DocumentModelLoader.Factory())
        registry.append(Photo::class.java, InputStream::class.java, DocumentModelLoader.PhotoLoader.Factory())
    }
}
