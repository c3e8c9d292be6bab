/*
 * A caller appends partsName to the builder that baseName returns to get the full name. Each part
 * adds an underscore, then either a reference or an id, chosen once from namingMode. Parts always
 * come in a fixed order: furniture accessories, nested accessories, shades, theme. The order of
 * the flags does not change it.
 */
package app.naming

import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * Names the files a configuration is exported to: its furniture ([baseName]) then its parts
 * ([partsName]).
 */
object NamingManager {

    /** The naming mode that names by internal references; any other mode names by ids. */
    const val NAMING_DEFAULT = "NAMING_DEFAULT"

    /** The furniture's internal reference, to which [partsName] is appended. */
    fun baseName(configuration: Configuration): StringBuilder =
        StringBuilder(configuration.furniture().internalReference())

    /**
     * The parts of [configuration] as "_part" suffixes, in [namingMode]: the accessories on the
     * furniture, then with [withShades] its shades, with [withNestedAccessories] the accessories
     * on other accessories, with [withTheme] its theme.
     */
    fun partsName(
        configuration: Configuration,
        namingMode: String,
        withShades: Boolean,
        withNestedAccessories: Boolean,
        withTheme: Boolean,
    ): String {
        val byReference = namingMode == NAMING_DEFAULT
        val name = StringBuilder()
        // -1 selects the accessories placed directly on the furniture.
        val onFurniture = configuration.accessoriesOnParent(-1L)
        // Example: accessories 7 and 9 on the furniture in id mode give "_7_9". With no
        // accessories and no flags set, the result is empty and the name is just the base.
        onFurniture.forEach { name.append('_').append(if (byReference) it.internalReference() else it.id().toString()) }
        if (withNestedAccessories) {
            // Nested accessories come after all the top-level ones, grouped by parent, and go one
            // level down only: accessories on nested accessories are left out.
            onFurniture.forEach { parent ->
                configuration.accessoriesOnParent(parent.id()).forEach {
                    name.append('_').append(if (byReference) it.internalReference() else it.id().toString())
                }
            }
        }
        if (withShades) {
            configuration.shades().values.forEach { name.append('_').append(if (byReference) it.reference() else it.id().toString()) }
        }
        if (withTheme) {
            // The theme is always added by id, whatever the mode, and only when the theme instance
            // has one.
            configuration.themeInstance().theme()?.let { name.append('_').append(it.id()) }
        }
        return name.toString()
    }
}
