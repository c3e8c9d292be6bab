/*
 * Turns one configuration into export entries, each holding a JSON text, its folder and file name,
 * and the extra files and photos to copy. exportDataFor chooses the split (one entry for each
 * top-level garment or one entry for everything), collectAnchored walks a garment's parts depth
 * first, and json with quote writes the text by hand. All entries from one call share the same
 * folder, extra files and photo list.
 */
package com.talrerel.quadenix.core.model.objects.runtime

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.objects.server.BasePart

/**
 * Files describing a configuration for the export scripts: a JSON file listing the furniture and
 * its parts, the extra files to copy beside it and the photos to copy in a photos folder.
 */
class ConfigurationExport private constructor(
    val folder: String,
    val fileName: String,
    private val content: String,
    val files: List<String>,
    val photosFolder: String,
    val photos: List<String>,
) {
    fun fileContent(): String = content

    fun hasPhotos(): Boolean = photos.isNotEmpty()

    companion object {
        private const val EXPORT_FOLDER = "exports"

        /**
         * The export entries of [configuration], in a folder named after [structureName] (the
         * furniture's internal reference when null). A garment export makes one entry per
         * accessory placed on the furniture itself, a plain export one entry for the whole
         * configuration. The empty model at [emptyModelPath], if any, is copied beside each file.
         */
        @JvmStatic
        fun exportDataFor(
            configuration: Configuration,
            structureName: String?,
            emptyModelPath: String?,
            isGarmentExport: Boolean,
        ): List<ConfigurationExport> {
            val furniture = configuration.furniture()
            // Uses structureName, then the internal reference, then the furniture id, giving for
            // instance exports/1234 when both names are null.
            val folderName = structureName ?: furniture.internalReference() ?: furniture.id().toString()
            val folder = "$EXPORT_FOLDER/$folderName"
            // Holds no element or one, since a null path is dropped.
            val files = listOfNotNull(emptyModelPath)
            // The main photo's file as the catalog's download stored it.
            val photos = listOfNotNull(furniture.photos.firstOrNull()?.let { Model.files().file(it.asDocument()) })
            return if (isGarmentExport) {
                // Only accessories whose parent is -1 start an entry; accessories further down end
                // up in their garment's file.
                configuration.accessoriesOnParent(Configuration.STRUCTURE_ID).map { garment ->
                    val parts = ArrayList<BasePart<*>>()
                    collectAnchored(configuration, garment.relationship().id(), parts)
                    // Inserted at index 0 after the walk so the garment comes first: a garment G
                    // with shade S and accessory A carrying shade T gives [G, S, A, T].
                    parts.add(0, garment)
                    val name = garment.internalReference() ?: garment.id().toString()
                    ConfigurationExport(
                        folder, "$name.json", json(configuration, parts), files, "$folder/$name", photos,
                    )
                }
            } else {
                // Lists all accessories first, then all shades, each in map insertion order; no
                // tree walk is needed because everything is included.
                val parts = ArrayList<BasePart<*>>(configuration.accessories().values)
                parts.addAll(configuration.shades().values)
                // reference() gives an empty string rather than null when there is none, hence
                // ifEmpty to fall back to the id.
                val name = configuration.reference().ifEmpty { furniture.id().toString() }
                listOf(ConfigurationExport(folder, "$name.json", json(configuration, parts), files, "$folder/photos", photos))
            }
        }

        /**
         * Adds the accessories and shades anchored on the modifiable [parentId], recursively.
         */
        private fun collectAnchored(configuration: Configuration, parentId: Long, parts: MutableList<BasePart<*>>) {
            parts.addAll(configuration.shadesOnParent(parentId))
            for (accessory in configuration.accessoriesOnParent(parentId)) {
                parts.add(accessory)
                collectAnchored(configuration, accessory.relationship().id(), parts)
            }
        }

        private fun json(configuration: Configuration, parts: List<BasePart<*>>): String {
            val furniture = configuration.furniture()
            // Pre-sized from the part count; StringBuilder grows past that size when needed.
            val sb = StringBuilder(200 + parts.size * 120)
            sb.append("{\"furniture_id\":").append(furniture.id())
            sb.append(",\"furniture_reference\":").append(quote(furniture.internalReference()))
            // A null id is appended as the text null, which is also JSON null, for instance when
            // the user customised the theme and theme() gives null.
            sb.append(",\"theme_id\":").append(configuration.themeInstance().theme()?.id())
            sb.append(",\"assembly_theme_id\":").append(configuration.assemblyThemeInstance().theme()?.id())
            sb.append(",\"parts\":[")
            parts.forEachIndexed { index, part ->
                if (index > 0) sb.append(',')
                val relationship = part.relationship()
                sb.append("{\"type\":").append(quote(part.partType().toString()))
                sb.append(",\"id\":").append(part.id())
                sb.append(",\"reference\":").append(quote(part.internalReference()))
                sb.append(",\"instance_id\":").append(relationship.id())
                sb.append(",\"parent_id\":").append(relationship.location().parentId)
                sb.append(",\"target_id\":").append(relationship.compatibility().targetId)
                sb.append('}')
            }
            sb.append("]}")
            return sb.toString()
        }

        private fun quote(value: String?): String {
            if (value == null) return "null"
            val sb = StringBuilder(value.length + 2).append('"')
            for (c in value) {
                when (c) {
                    '"' -> sb.append("\\\"")
                    '\\' -> sb.append("\\\\")
                    '\n' -> sb.append("\\n")
                    '\r' -> sb.append("\\r")
                    '\t' -> sb.append("\\t")
                    else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
                }
            }
            return sb.append('"').toString()
        }
    }
}
