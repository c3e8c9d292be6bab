/*
 * Holds the choices offered between several 3D models and parametric model references, together
 * with their documents and the download requests they need. setItems replaces the whole content:
 * it takes the models and entities out of each bundle, and it adds a request for every document
 * not yet downloaded. Requests are kept in a set, so each equal request appears once, and
 * totalSize sums the sizes of these unique requests. The selected getters return the internal
 * bundle and document lists that setItems accepts.
 */
package app.configuration.parts

import app.documents.cache.DocumentCache
import app.documents.cache.DownloadRequest
import app.visualization.parametric.ModelFileRef
import com.talrerel.quadenix.core.model.objects.server.Document
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import java.io.File

/**
 * Contains all the data to be displayed for a choice between several Model3D.
 * TODO: There is surely a more elegant way to do that.
 */
class ModelSelection {

    val models: MutableList<Model3D<File>> = ArrayList()
    private val modelBundles: MutableList<ModelWithEntities<out Model3D<File>>> = ArrayList()
    val parametrics: MutableList<ModelFileRef<File>> = ArrayList()
    private val parametricBundles: MutableList<ModelWithEntities<out ModelFileRef<File>>> = ArrayList()
    val documents: MutableList<Document> = ArrayList()
    /**
     * Being a set, a request shared by several bundles or documents is held once and counted once
     * by totalSize.
     */
    val entities= mutableSetOf<DownloadRequest>()

    fun clear() {
        models.clear()
        modelBundles.clear()
        parametrics.clear()
        parametricBundles.clear()
        documents.clear()
        entities.clear()
    }

    /**
     * Only models and parametrics count; a selection holding only documents has no items.
     */
    val hasItems: Boolean
        get() = hasModels() || hasParametrics()

    fun hasModels(): Boolean {
        return models.isNotEmpty()
    }

    fun hasParametrics(): Boolean {
        return parametrics.isNotEmpty()
    }

    fun setItems(
        models: List<ModelWithEntities<out Model3D<File>>>,
        parametrics: List<ModelWithEntities<out ModelFileRef<File>>>,
        documents: List<Document>
    ) {
        // Copies are taken before clear, because a caller may pass selectedModels, selectedIds or
        // selectionData, which are the very lists clear empties.
        val newModels = models.toList()
        val newParametrics = parametrics.toList()
        val newDocuments = documents.toList()
        clear()
        modelBundles.addAll(newModels)
        modelBundles.forEach {
            this@ModelSelection.models.add(it.model)
            entities.addAll(it.entities)
        }
        parametricBundles.addAll(newParametrics)
        parametricBundles.forEach {
            this@ModelSelection.parametrics.add(it.model)
            entities.addAll(it.entities)
        }
        this@ModelSelection.documents.addAll(newDocuments)
        // Only documents that are not yet downloaded add a download request.
        this@ModelSelection.documents.forEach { document ->
            if (!document.isDownloaded) {
                entities.add(DocumentCache.requestFor(document))
            }
        }
    }

    /**
     * Sums the size of each unique request, for example requests of 10 and 20 give 30, and an
     * empty set gives 0.
     */
    fun totalSize(): Long {
        var totalSize: Long = 0
        entities.forEach { entity ->
            totalSize += entity.size
        }
        return totalSize
    }

    // For Data3dLoadedListener: the bundles and documents as setItems takes them.
    val selectedModels: List<ModelWithEntities<out Model3D<File>>> get() = modelBundles
    val selectedIds: List<ModelWithEntities<out ModelFileRef<File>>> get() = parametricBundles
    val selectionData: List<Document> get() = documents
}
