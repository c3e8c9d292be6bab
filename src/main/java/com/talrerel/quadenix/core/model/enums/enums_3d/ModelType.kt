/*
 * Names the part kinds loaded in 3D. The constants keep their lower-case names, and ACCESSORY and
 * SHADE are upper-case aliases of the same instances.
 */
package com.talrerel.quadenix.core.model.enums.enums_3d

/**
 * The kind of a furniture part loaded in 3D. `ProjectController` switches on the ordinal
 * (1 accessory, 2 shade), so the order matters.
 */
@Suppress("EnumEntryName")
enum class ModelType {
    structure,
    accessory,
    shade;

    companion object {
        // Upper-case names used by the analytics code for the same parts.
        @JvmField val ACCESSORY = accessory
        @JvmField val SHADE = shade
    }
}
