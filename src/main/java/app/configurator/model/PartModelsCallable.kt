/*
 * Turns the accessories and shades of one configuration into 3D entries backed by cached files.
 * Two queries load each kind's documents, grouped by owner id, and cached keeps only the 3D file
 * types that have a cache path, grouped by file type. An accessory needs a model file and a shade
 * needs a texture, or it is skipped. Each entry that is kept carries every cached file of its
 * owner.
 */
package app.configurator.model

import app.configuration.parts.ModelSelection
import app.configuration.parts.ModelWithEntities
import app.core.base.data.util.function.Function
import app.data.db.DataLayer
import app.documents.cache.CachedDocument
import app.documents.cache.DocumentCache
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.documents.FileableType
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.Document
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Zone
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import java.io.File
import java.util.concurrent.Callable

/**
 * Builds the 3D entries of the parts being added to [configuration] (a copy, so later edits do not
 * change them): an accessory model per accessory, a decal per shade on the zone it covers, each
 * with the cached files it reads and the downloads still missing.
 */
internal class PartModelsCallable(
    private val configuration: Configuration,
    private val accessories: List<Accessory>,
    private val shades: List<Pair2<Shade, *>>,
) : Callable<ModelSelection> {

    override fun call(): ModelSelection {
        val documents = DataLayer.instance!!.typedLinks()
        // One query per kind rather than one per part; toSet removes duplicate ids.
        val accessoryFiles = documents.documentsOf(FileableType.ACCESSORY, accessories.map { it.id() }.toSet())
            .groupBy { it.fileableId() }
        val shadeFiles = documents.documentsOf(FileableType.SHADE, shades.map { it.first.id() }.toSet())
            .groupBy { it.fileableId() }
        val models = ArrayList<ModelWithEntities<out Model3D<File>>>()
        for (accessory in accessories) {
            val files = cached(accessoryFiles[accessory.id()].orEmpty())
            // An accessory without a model file (an empty one) has nothing to show in 3D.
            val modelFile = files["model"]?.firstOrNull() ?: continue
            val location = accessory.relationship().location()
            val model = Model3D<File>().apply {
                kind = Model3D.Kind.accessory
                // The accessory's id as parent identifies the entry, while objectId ties the entry
                // to the configuration instance.
                id = accessory.idAsParent()
                objectId = configuration.instanceId()
                // Both parent fields take the parent id of the location.
                parentId = location.parentId
                parent = location.parentId
                label = accessory.name()
                // The scene hangs an accessory on the anchor its name gives (ItemNode.code).
                name = location.targetsFor3D.firstOrNull() ?: accessory.reference()
                this.modelFile = modelFile.file
                path = modelFile.file.absolutePath
                // The anchor file is optional and is null when the accessory has none cached.
                dataFile = files["anchor"]?.firstOrNull()?.file
            }
            // All cached files of the accessory, of every 3D type, go with the entry, not only the
            // model and the anchor.
            models.add(ModelWithEntities(model, files.values.flatten()))
        }
        for (pair in shades) {
            val shade = pair.first
            val state = pair.second
            val files = cached(shadeFiles[shade.id()].orEmpty())
            // A shade with no cached texture produces no decal.
            val texture = files["texture"]?.firstOrNull() ?: continue
            val relationship = shade.relationship()
            val parentId = relationship.location().parentId
            // The decal covers the materials of the zone the shade is placed on.
            val zone = configuration.modifiableForInstanceId(parentId, false)
                ?.targets<Zone>(Modifiable.ModifiableType.SHADES)
                ?.get(relationship.compatibility().targetId)
            val model = Model3D<File>().apply {
                kind = Model3D.Kind.decal
                // The decal is keyed by the location's parent id, not by the shade's own id.
                id = parentId
                objectId = configuration.instanceId()
                label = shade.name()
                name = shade.reference()
                modelFile = texture.file
                path = texture.file.absolutePath
                textureRotation = shade.rotationOffset ?: 0f
                // An instance whose shades are doubled with an opaque layer blends them.
                blending = (state as? Configuration.InstanceState)?.isOpaque == true
                zone?.materialIds()?.forEach { attributeNames.add(it) }
            }
            models.add(ModelWithEntities(model, files.values.flatten()))
        }
        val selection = ModelSelection()
        selection.setItems(models, emptyList(), emptyList())
        return selection
    }

    // The 3D files among [documents] by file type, each at the path the cache downloads it to.
    private fun cached(documents: List<Document>): Map<String, List<CachedDocument>> =
        documents.filter { it.fileType() in DocumentCache.SUBDIRECTORIES }
            .mapNotNull { document ->
                DocumentCache.fileWithoutDownload(document)?.let { CachedDocument(UP_TO_DATE, it, document) }
                    ?.let { document.fileType() to it }
            }
            .groupBy({ it.first }, { it.second })

    private companion object {
        // A document the cache holds needs no new download while its file is there.
        val UP_TO_DATE = Function<Document, Boolean> { it.isDownloaded }
    }
}
