/*
 * Declares storage of links between LocalTag ids and Taggable entities. Writes take entity ids or
 * taggable-and-id pairs, and reads return either a count or a DbCursor over tagged ids.
 */
package app.storage.repo

import app.data.db.DbCursor
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag

interface TagStore {

    /**
     * Links [entityIds] of [taggableType] with [tagId].
     */
    fun tagEntities(taggableType: Taggable.TaggableType, tagId: Long, entityIds: Collection<Long>)

    fun countTagged(tag: LocalTag): Long
    fun observeTaggedIds(
            tag: LocalTag?,
            taggableType: Taggable.TaggableType?,
            ids: Collection<Long>
    ): DbCursor

    /**
     * Updates the tags of each pair.
     */
    fun updateTags(tags: Collection<Pair2<out Taggable<*>, Long>>)
}
