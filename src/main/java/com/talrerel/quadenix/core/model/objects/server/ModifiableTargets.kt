/*
 * Keeps, for one modifiable, a map from target id to target for each modifiable kind, creating
 * each map on first use. Structure hands its targets() calls to it and uses containerId to find
 * the furniture container that holds the overrides of a kind.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import java.io.Serializable
import java.util.EnumMap

/**
 * The targets of one modifiable by kind, as the target loaders put them; shared by the structure
 * and the accessories.
 */
internal class ModifiableTargets : Serializable {
    /**
     * One insertion-ordered map per kind. Because the cast to T is unchecked, every caller of one
     * kind must use the same target type, or reading an entry fails with a ClassCastException.
     */
    private val byType: EnumMap<Modifiable.ModifiableType, MutableMap<Long, BaseTarget>> =
        EnumMap(Modifiable.ModifiableType::class.java)

    /**
     * The targets of [type] by id, created empty on first use.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseTarget> of(type: Modifiable.ModifiableType): MutableMap<Long, T> =
        byType.getOrPut(type) { LinkedHashMap() } as MutableMap<Long, T>

    companion object {
        /**
         * The container of the furniture of [configuration] holding the overrides of [type]: its
         * assembly for accessory locations, its dressing for shade zones.
         */
        fun containerId(configuration: Configuration, type: Modifiable.ModifiableType?): Long? {
            // A missing kind, or a configuration without furniture, gives null instead of an id.
            if (type == null || !configuration.hasFurniture()) return null
            return when (type) {
                // The when covers every kind without an else, so a kind added to the enum needs a
                // branch here.
                Modifiable.ModifiableType.ACCESSORIES, Modifiable.ModifiableType.ACCESSORY -> configuration.furniture().assemblyId()
                Modifiable.ModifiableType.SHADES, Modifiable.ModifiableType.SHADE -> configuration.furniture().dressingId()
            }
        }
    }
}
