package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.enums.documents.FileableType
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Document
import com.talrerel.quadenix.core.model.enums.home_slides.HomeSlideType
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.HomeSlide
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import com.talrerel.quadenix.core.model.objects.server.PredefinedProject
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.Video

/**
 * Links the downloaded documents (rows of the documents table) to the objects just read: album
 * photos of furnitures, photo and file of videos, the project file of predefined projects, photo
 * of accessories and shades.
 */
class FileableDocuments(entity: DataLayer) : EntityTask(entity) {

    /**
     * Attaches their documents to the furnitures, videos, predefined projects, accessories and
     * shades among [items]; other items are left as they are.
     */
    fun cache(items: Collection<*>) {
        // Items are picked by class, so anything else in the list is skipped.
        val furnitures = items.filterIsInstance<Furniture>()
        if (furnitures.isNotEmpty()) {
            // Example: two furniture objects with id 5 both group under 5, and each gets the
            // photos.
            val byId = furnitures.groupBy { it.id() }
            forEachDocument(FileableType.FURNITURE, byId.keys) { document ->
                if (document.fileType() == PHOTO) {
                    byId[document.fileableId()]?.forEach { furniture ->
                        // A furniture read twice in one list must not get its photos twice.
                        if (furniture.photos.none { it.asDocument().dbId() == document.dbId() }) {
                            furniture.photos.add(Photo(document))
                        }
                    }
                }
            }
        }
        val videos = items.filterIsInstance<Video>()
        if (videos.isNotEmpty()) {
            // A photo document sets the video's photo and any other document sets its file; with
            // two non-photo documents the later row wins.
            val byId = videos.groupBy { it.id }
            forEachDocument(FileableType.VIDEO, byId.keys) { document ->
                byId[document.fileableId()]?.forEach { video ->
                    if (document.fileType() == PHOTO) video.photo = Photo(document) else video.file = document
                }
            }
        }
        val projects = items.filterIsInstance<PredefinedProject>()
        if (projects.isNotEmpty()) {
            val byId = projects.groupBy { it.id() }
            // Every document of the project, whatever its file type, is set as its project file,
            // so the last row wins.
            forEachDocument(FileableType.PREDEFINED_PROJECT, byId.keys) { document ->
                byId[document.fileableId()]?.forEach { it.setProjectFile(document) }
            }
        }
        // Accessories and shades go through cachePhotos, which skips the query for an empty list.
        cachePhotos(FileableType.ACCESSORY, items.filterIsInstance<Accessory>())
        cachePhotos(FileableType.SHADE, items.filterIsInstance<Shade>())
    }

    /**
     * Sets the photo of a home page or trend slide from its documents; a slide without a photo
     * document keeps none.
     */
    fun fillPhoto(slide: HomeSlide) {
        // Trend slides read TREND documents; every other slide type reads HOMEPAGE ones.
        val type = if (slide.type == HomeSlideType.TREND) FileableType.TREND else FileableType.HOMEPAGE
        var photo: Photo? = null
        // Only the first photo row is taken; later photos are ignored.
        forEachDocument(type, setOf(slide.id())) { document ->
            if (photo == null && document.fileType() == PHOTO) photo = Photo(document)
        }
        // setPhoto is called even when no photo was found, with null.
        slide.setPhoto(photo)
    }

    /**
     * Adds to a point of information the photos of its documents that it does not hold yet.
     */
    fun save(point: PointOfInformation) {
        // Photos already held stay, so calling save twice adds nothing the second time.
        forEachDocument(FileableType.POINT_OF_INFORMATION, setOf(point.id)) { document ->
            if (document.fileType() == PHOTO && point.photos().none { it.asDocument().dbId() == document.dbId() }) {
                point.photos().add(Photo(document))
            }
        }
    }

    /**
     * Sets the photos of [parts] from the documents of [type].
     */
    fun load(type: FileableType, parts: Collection<BasePart<*>>) = cachePhotos(type, parts.toList())

    /**
     * Sets the first photo document of each part of [parts], the documents of [type].
     */
    private fun cachePhotos(type: FileableType, parts: List<BasePart<*>>) {
        if (parts.isEmpty()) return
        val byId = parts.groupBy { it.id() }
        // A part that already has a photo keeps it, so only the first photo row counts.
        forEachDocument(type, byId.keys) { document ->
            if (document.fileType() == PHOTO) {
                // The same part placed several times shares its photo.
                byId[document.fileableId()]?.forEach { part -> if (part.photo() == null) part.setPhoto(Photo(document)) }
            }
        }
    }

    /**
     * The ids go in as the third filter along with the type's value; the first two filters are
     * empty sets and the rest null.
     */
    private fun forEachDocument(type: FileableType, ids: Set<Long>, action: (Document) -> Unit) {
        entity.provider.getSqlRegistry().documents()
            .queryDocuments(emptySet(), emptySet(), ids, type.value(), null, null, null)
            .use { cursor ->
                while (cursor.moveToNext()) {
                    // use closes the cursor even when the callback throws.
                    action(toDocument(cursor))
                }
            }
    }

    /**
     * Columns as the documents query selects them: _id, internal_id, url, size, position,
     * last_modification, fileable_id, fileable_type, file_type, directory, downloaded.
     */
    fun toDocument(cursor: DbCursor): Document {
        // The fileable type string is matched against the enum values; an unknown one gives null.
        val fileableType = cursor.getString(7)
        // The arguments are _id, internal_id, url, file_type, fileable type, fileable_id, size,
        // last_modification, directory and downloaded; position is not read.
        return Document(
            cursor.getLongOrZero(0),
            cursor.getLongOrZero(1),
            cursor.getString(2),
            cursor.getStringOrEmpty(8),
            FileableType.values().firstOrNull { it.value() == fileableType },
            cursor.getLongOrZero(6),
            cursor.getLongOrZero(3),
            cursor.getLongOrZero(5),
            cursor.getStringOrEmpty(9),
            cursor.getBoolean(10),
        )
    }

    private companion object {
        // file_type of the pictures among the documents
        const val PHOTO = "photo"
    }

    // Added for the configurator's part loads (PartModelsCallable): the files of parts.
    /** The documents of the objects of [type] with the ids [ids], model files and photos alike. */
    fun documentsOf(type: FileableType, ids: Set<Long>): List<Document> {
        // No file-type filter applies, so every document row of the ids is returned in query
        // order.
        val documents = ArrayList<Document>()
        forEachDocument(type, ids) { documents.add(it) }
        return documents
    }
}
