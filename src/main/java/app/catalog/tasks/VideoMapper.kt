/*
 * Turns one cursor row into a furniture id paired with a Video built from the caller's temp data.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.server.Video

class VideoMapper(entity: DataLayer) : EntityTask(entity) {
    /**
     * Each call overwrites the fields of data, and the catalog is looked up by the id in column 2
     * once per row.
     */
    fun DbCursor.mapVideo(data: Video.VideoTempData): Pair2<Long, Video> {
        val furnitureId = getLongOrZero(0)
        data.id = getLongOrZero(1)
        data.catalog = entity.catalogs().findById(getLongOrZero(2))
        data.name = getStringOrEmpty(3)
        data.reference = getStringOrEmpty(4)
        data.position = getLongOrZero(5)
        return Pair2(furnitureId, Video(data))
    }
}
