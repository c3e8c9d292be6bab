/*
 * Builds the file name of each automatic screenshot from the furniture, its accessories or its
 * theme. Each part is written either by internal reference or by id, depending on the naming mode.
 * The name is then reduced to file-safe characters and given the .png extension. fileNameFor
 * returns the sub-folder and the name as a pair and writes nothing itself.
 */
package app.services

import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * Names the screenshots the script runner (`ScriptController`) takes automatically: one image per
 * configuration, written under the screenshots directory, in the driver's sub-folder if it names
 * one.
 */
object ScreenshotGenerator {

    /** What an automatic screenshot shows, which decides the file's name. */
    enum class ScreenshotType {
        /** An accessory on an empty structure: named after the accessory. */
        AUTOMATIC_ACCESSORY,

        /** A furniture as loaded: named after the furniture. */
        AUTOMATIC_FURNITURE,

        /** One possibility of a furniture: named after the furniture and its parts. */
        AUTOMATIC_CONFIGURATION,

        /** A furniture in one of its themes: named after the furniture and the theme. */
        AUTOMATIC_THEME,
    }

    /** The naming mode that names files by internal references; any other mode names them by ids. */
    const val NAMING_DEFAULT = "NAMING_DEFAULT"

    private const val EXTENSION = ".png"

    /**
     * The sub-folder (null for none) and the file name of the screenshot of [c] for [type].
     * [pc] is the configuration the parts are read from (the first one of a predefined project, or
     * [c] itself); [projectName], when given, prefixes the name; [reference] names the file after
     * the furniture alone.
     */
    fun fileNameFor(
        type: ScreenshotType,
        pc: Configuration,
        c: Configuration,
        namingMode: String,
        subFolder: String?,
        projectName: String?,
        reference: Boolean,
    ): Pair<String?, String> {
        // Any mode string other than NAMING_DEFAULT names by id.
        val byReference = namingMode == NAMING_DEFAULT
        val furniture = c.furniture()
        val base = if (byReference) furniture.internalReference() else furniture.id().toString()
        val name = StringBuilder()
        // A null or blank project name adds no prefix, so the name has no leading underscore.
        if (!projectName.isNullOrBlank()) name.append(projectName).append('_')
        // reference overrides type: the name is the furniture's base alone, with no accessory or
        // theme.
        if (reference) {
            name.append(base)
        } else {
            when (type) {
                ScreenshotType.AUTOMATIC_FURNITURE -> name.append(base)
                ScreenshotType.AUTOMATIC_ACCESSORY -> {
                    // -1 selects the accessories placed directly on the furniture.
                    val accessory = pc.accessoriesOnParent(-1L).firstOrNull()
                    name.append(
                        when {
                            // With no accessory on the furniture, the furniture's own name is used
                            // instead.
                            accessory == null -> base
                            byReference -> accessory.internalReference()
                            else -> accessory.id().toString()
                        })
                }
                ScreenshotType.AUTOMATIC_CONFIGURATION -> {
                    name.append(base)
                    // Each accessory adds an underscore and its name, in the order
                    // accessoriesOnParent gives. Naming by id, furniture 12 carrying accessories 5
                    // and 7 gives 12_5_7.png.
                    pc.accessoriesOnParent(-1L).forEach {
                        name.append('_').append(if (byReference) it.internalReference() else it.id().toString())
                    }
                }
                ScreenshotType.AUTOMATIC_THEME -> {
                    name.append(base)
                    // A theme instance without a theme leaves the furniture's name alone.
                    c.themeInstance().theme()?.let {
                        name.append('_').append(if (byReference) it.name() else it.id().toString())
                    }
                }
            }
        }
        // Only characters every file system accepts.
        val fileName = name.toString().replace(Regex("[^A-Za-z0-9._-]"), "_") + EXTENSION
        // Example: NAMING_DEFAULT, project Kit A, furniture reference W-100 and
        // AUTOMATIC_FURNITURE give Kit A_W-100, whose space becomes an underscore:
        // Kit_A_W-100.png. A blank sub-folder is returned as null.
        return Pair(subFolder?.takeIf { it.isNotBlank() }, fileName)
    }
}
