/*
 * Describes one part placed on a furniture through plain getters: its catalog identity (id, name,
 * reference, optional family and photo), its kind and the placement that locates it in a
 * configuration.
 */
package com.talrerel.quadenix.core.model.interfaces.parts

import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.objects.server.Photo

/**
 * A part placed on a furniture (an accessory or a shade), as the logs, analytics and lists see it.
 */
interface FurniturePart {
    fun id(): Long

    fun name(): String

    fun reference(): String

    fun family(): String?

    /**
     * The part kind, accessory or shade.
     */
    fun partType(): ModelType

    /**
     * Where the part stands.
     */
    fun relationship(): PartInstance

    fun photo(): Photo?
}
