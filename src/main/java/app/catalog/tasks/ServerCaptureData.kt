/*
 * Reads server captures from the cache. readCapture fills the caller's temp data from one row and
 * resolves the catalog by id through the data layer's catalogs. It takes the photo from the given
 * documents or, when none are given, from a documents query for the capture. capturesOf runs the
 * captures query on each subscription and reads every row into a list, passing no documents, so
 * each capture looks up its own. It then emits them.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import com.talrerel.quadenix.common.CaptureFilter
import com.talrerel.quadenix.core.model.enums.documents.FileableType
import com.talrerel.quadenix.core.model.objects.server.Document
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import io.reactivex.rxjava3.core.Flowable

/**
 * The captures made on the server (server_captures cache table), read into [ServerCapture]s.
 */
class ServerCaptureData(entity: DataLayer) : EntityTask(entity) {

    /**
     * Reads the capture of the current row of [cursor], columns as ServerCapturesTable selects
     * them: _id, name, description, catalog_id, focal_length, sensor_height, position_x..z,
     * rotation_w..z. The photo shown is the first photo among [documents], else among the
     * capture's own documents.
     */
    fun readCapture(cursor: DbCursor, documents: List<Document>, data: ServerCapture.ServerCaptureTempData): ServerCapture {
        data.id = cursor.getLongOrZero(0)
        data.name = cursor.getStringOrEmpty(1)
        // A catalog that findById does not find leaves the catalog null.
        data.catalog = entity.catalogs().findById(cursor.getLongOrZero(3))
        // The REAL columns come back as BigDecimal.
        data.focalLength = cursor.getDecimalOrNull(4)?.toFloat()
        data.sensorHeight = cursor.getDecimalOrNull(5)?.toFloat()
        // Position is x, y, z from columns 6 to 8; rotation is w, x, y, z from 9 to 12.
        data.position = floatArrayOf(decimal(cursor, 6), decimal(cursor, 7), decimal(cursor, 8))
        data.rotation = floatArrayOf(decimal(cursor, 9), decimal(cursor, 10), decimal(cursor, 11), decimal(cursor, 12))
        // A non-empty list is used as it is, even without a photo: given only a model file,
        // photoToDisplay is null and no query runs.
        data.photoToDisplay = documents.ifEmpty { entity.typedLinks().documentsOf(FileableType.CAPTURE, setOf(data.id)) }
            .firstOrNull { it.fileType() == PHOTO }?.let { Photo(it) }
        return ServerCapture(data)
    }

    private fun decimal(cursor: DbCursor, i: Int): Float = cursor.getDecimalOrZero(i).toFloat()

    private companion object {
        // file_type of the pictures among the documents
        const val PHOTO = "photo"
    }

    // For CatalogCategoryChildFragment.
    /**
     * The captures [filter] selects, read from the cache when subscribed (a list's captures follow
     * its furniture), each with its own photo.
     */
    fun capturesOf(filter: CaptureFilter): Flowable<ServerCapture> = Flowable.defer {
        val cursor = entity.provider.getSqlRegistry().serverCaptures()
            .selectCaptures(null, filter.categoryIds, filter.order)
        val captures = ArrayList<ServerCapture>()
        // Every row is read and the cursor closed before the first capture is emitted.
        cursor.use {
            while (cursor.moveToNext()) captures.add(readCapture(cursor, emptyList(), ServerCapture.ServerCaptureTempData()))
        }
        Flowable.fromIterable(captures)
    }
}
