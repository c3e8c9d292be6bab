/*
 * Reads and writes tag links for taggables through the preferences' TagStore. loadTags queries the
 * tags of a batch of taggables and either attaches them to their owners (FILL) or returns them
 * (GET). saveTags compares a taggable's current tags with the stored ones inside one transaction.
 * It unlinks removed tags and links new ones, resolving ids for tags not yet stored. extractTag
 * turns a cursor row into a container id and a tag, and LocalTagSubscription uses it too.
 */
package app.configuration.accessory

import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import app.storage.repo.TagStore
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import java.util.ArrayList

class LocalTagRepository(
    layer: DataLayer,
) : EntityTask(layer) {

    val database: TagStore
        get() = entity.provider.getPreferences().tags()

    fun loadTags(taggables: List<Taggable<LocalTag>>, mode: TagMode): List<LocalTag>? {
        val fill = mode == TagMode.FILL
        // Empty input returns null for FILL and an empty list for GET, the same shape the
        // non-empty path returns.
        if (taggables.isEmpty()) {
            return when {
                fill -> null
                else -> emptyList()
            }
        }
        val output: MutableList<LocalTag>? = when {
            fill -> null
            else -> mutableListOf<LocalTag>()
        }
        val taggablesById: Map<Long, Taggable<LocalTag>> = taggables.associateBy { it.taggableId() }
        // The whole batch is queried with the first taggable's type, together with all of the
        // batch's ids.
        val type = taggables.first().taggableType()

        database.observeTaggedIds(null, type, taggablesById.keys).use { cursor ->
            while (cursor.moveToNext()) {
                val result = extractTag(cursor)
                if (fill) {
                    // In FILL mode the row's container id is looked up among the requested
                    // taggables, and the tag is appended to that taggable's tags.
                    taggablesById[result.first]!!
                        .tags().add(result.second)
                } else {
                    output!!.add(result.second)
                }
            }
        }

        return output
    }

    fun saveTags(taggable: Taggable<LocalTag>) {
        // saveOp is passed to runInTransaction, so the unlinking, id lookups and linking all run
        // inside one transaction.
        val saveOp = {
            val dbTags: List<LocalTag>? = DataLayer.instance!!.tags().loadTags(
                    listOf(taggable),
                    TagMode.GET
            )
            val updatedTags: MutableList<Long> = ArrayList()
            // ids of stored tags the taggable no longer has
            for (localTag in dbTags!!) {
                // Stored tags that the taggable no longer holds are collected by id and handed to
                // tagEntities.
                if (!taggable.tags().contains(localTag)) {
                    updatedTags.add(localTag.id())
                }
            }

            database.tagEntities(taggable.taggableType(), taggable.taggableId(), updatedTags)
            val newTags: MutableList<Pair2<Taggable<LocalTag>, Long>> = ArrayList()
            for (localTag in taggable.tags()) {
                if (!dbTags.contains(localTag)) {
                    // An id of -1 or below marks a tag not yet stored; its id is looked up by the
                    // tag, and column 1 of the first row is used (getLongOrZero).
                    if (localTag.id() <= -1) {
                        database.observeTaggedIds(localTag, null, emptyList()).use { cursor ->
                            if (cursor.moveToNext()) {
                                localTag.setId(cursor.getLongOrZero(1))
                            }
                        }
                        // If the id is still negative, for example when the lookup returned no
                        // row, countTagged supplies it.
                        if (localTag.id() < 0) {
                            localTag.setId(database.countTagged(localTag))
                        }
                    }
                    // Every tag missing from the stored list is queued as a (taggable, tag id)
                    // link for a single updateTags call.
                    newTags.add(Pair2(taggable, localTag.id()))
                }
            }
            database.updateTags(newTags)
        }
        entity.provider.getPreferences().runInTransaction(saveOp)
    }

    /**
     * Columns are read as 0 container id, 1 tag id (must be non-null because of !!), 2 name and 3
     * type.
     */
    fun extractTag(cursor: DbCursor): Pair2<Long, LocalTag> {
        val containerId = cursor.getLongOrZero(0)
        val id = cursor.getLongOrNull(1)!!
        val name = cursor.getStringOrEmpty(2)
        val type = cursor.getStringOrEmpty(3)
        val tag = LocalTag(id, name, type)
        return Pair2(containerId, tag)
    }

    enum class TagMode {
        /** Add found tags to their respective taggables, return a null list */
        FILL,

        /** Return the found tags in a list */
        GET
    }
}
