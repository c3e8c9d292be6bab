/*
 * Fills the target maps of modifiables whose construction data is not ready. These modifiables are
 * grouped by container id and fileable key. Each container's overridable map comes from the LRU
 * cache, or from idsQuery, after which it is cached. One overridesQuery then builds targets for
 * all containers, adjusts their overridable flag from the container map, and stores each target in
 * the matching modifiables. All targets are finally passed to DataLayer's fill.
 */
package app.configuration.bridge

import app.cache.LruCache
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.text.util.function.BiFunction
import app.core.base.data.util.function.Function
import app.text.util.function.TripleMapper
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.objects.server.BaseTarget
import com.talrerel.quadenix.core.model.objects.server.Catalog

object TargetLoader {
    @JvmStatic
    fun loadTargets(input: LoadInput) {
        val tmp: MutableMap<Long, ContainerModifiables> = mutableMapOf()
        val tmpIds: MutableSet<Long> = mutableSetOf()
        val tmpTypes: MutableSet<Long> = mutableSetOf()
        var fileableType: String? = null
        // modifiables must be set, or this throws on !!.
        for (configurationModifiable in input.modifiables!!) {
            val customizeContainerId: Long? = configurationModifiable.containerId(input.type)
            // Only modifiables that have a container id for input.type and are not yet ready are
            // collected.
            if (!configurationModifiable.isConstructionDataReady && customizeContainerId != null) {
                val fileableInfo = configurationModifiable.fileableInfo
                // The fileable type comes from the first collected modifiable; later ones add only
                // their key.
                if (fileableType == null) {
                    fileableType = fileableInfo.first
                }
                tmpTypes.add(configurationModifiable.fileableInfo.second)
                tmpIds.add(customizeContainerId)
                // tmp maps container id to fileable key to modifiables, so the rows of the
                // override query can be routed back to their owners.
                tmp.getOrPut(customizeContainerId) { ContainerModifiables() }.modifiables.getOrPut(fileableInfo.second) { mutableListOf() }
                    .add(configurationModifiable)
            }
        }

        // If no modifiable qualified, no query runs at all.
        if (fileableType != null) {
            val tmpToFetch: MutableList<Long> = mutableListOf()
            val overridableIds: MutableMap<Long, MutableMap<Long, Long>> = mutableMapOf()
            for (customizeContainerId in tmpIds) {
                val map = input.cache!!.get(customizeContainerId)

                if(map == null) {
                    tmpToFetch.add(customizeContainerId)
                } else {
                    overridableIds[customizeContainerId] = map
                }
            }

            // containers missing from the cache are read from the database, then cached
            if(tmpToFetch.isNotEmpty()) {
                for (customizeContainerId in tmpToFetch) {
                    // Each container fetched here gets an empty map first, so a container with no
                    // rows is still cached with an empty map.
                    overridableIds[customizeContainerId] = mutableMapOf()
                }
                input.idsQuery!!.call(tmpIds).use {
                    while(it.moveToNext()) {
                        val containerId = it.getLongOrZero(0)
                        val targetId = it.getLongOrZero(1)
                        val overridableLong = it.getLongOrZero(2)

                        // Each row records target id to overridable value under its container.
                        overridableIds[containerId]!![targetId] = overridableLong
                    }

                    for (customizeContainerId in tmpToFetch) {
                        overridableIds[customizeContainerId]?.let { map ->
                            input.cache!!.put(customizeContainerId, map)
                        }
                    }
                }
            }
            input.overridesQuery!!.call(fileableType, tmpTypes, tmpIds).use {
                val targets: MutableList<BaseTarget> = mutableListOf()
                var lastProductId = -1L
                var localOverridableIds: MutableMap<Long, Long>? = mutableMapOf()
                while(it.moveToNext()) {
                    val target: BaseTarget = input.targetExtractor!!.apply(it, input.catalog)
                    targets.add(target)
                    val customizeContainerId: Long = input.containerIdExtractor!!.call(it)
                    // The container map is looked up again only when a row's container id differs
                    // from the previous row's.
                    if(lastProductId != customizeContainerId) {
                        localOverridableIds = overridableIds[customizeContainerId]
                        lastProductId = customizeContainerId
                    }
                    if(target.overridable()) {
                        val value = localOverridableIds!![target.id()]
                        // The stored value decides: null gives false, 1 follows isRemovable, and
                        // any other value is overridable only when positive, e.g. 2 gives true and
                        // 0 gives false.
                        target.setOverridable(when(value) {
                            null -> false
                            1L -> target.isRemovable
                            else -> value > 0
                        })
                    }
                    // The target goes into the target map of every modifiable under this container
                    // and key, keyed by target id; rows with an unknown container or key are
                    // skipped.
                    tmp[customizeContainerId]?.modifiables?.get(input.keyExtractor!!.call(it))?.forEach { c ->
                        c.targets<BaseTarget>(input.type!!)[target.id()] = target
                    }
                }

                // fill runs once, after every row has been read and before use closes the cursor.
                DataLayer.instance!!.targets().fill(targets)
            }
        }
    }

    /**
     * Groups one container's modifiables by fileable key.
     */
    class ContainerModifiables {
        val modifiables: MutableMap<Long, MutableList<Modifiable>> = mutableMapOf()
    }

    /**
     * Every field starts null. modifiables is always dereferenced with !!, and the other fields
     * are dereferenced once any modifiable qualifies (idsQuery only on a cache miss), so callers
     * set them before calling loadTargets.
     */
    class LoadInput {
        var cache: LruCache<Long, MutableMap<Long, Long>>? = null
        var modifiables: Collection<Modifiable>? = null
        var catalog: Catalog? = null
        var type: Modifiable.ModifiableType? = null
        var idsQuery: Function<Collection<Long>, DbCursor>? = null
        var overridesQuery: TripleMapper<String, Collection<Long>, Collection<Long>, DbCursor>? = null
        var targetExtractor: BiFunction<DbCursor, Catalog, BaseTarget>? = null
        var keyExtractor: Function<DbCursor, Long>? = null
        var containerIdExtractor: Function<DbCursor, Long>? = null
    }
}
