/*
 * Presents the configuration data of the JSON document through ConfigurationStore as read-only row
 * cursors. Each load method locates a node with findConfigurationById, then fillRows turns it into
 * maps keyed by column index, and bindRow copies one map into the cursor's rowValues with casts
 * that must match the stored types. loadConfiguration yields one furniture row,
 * loadConfigurationById one row per "accessories" element, and observeConfiguration one row per
 * "shades" element. Writes are refused: insertConfiguration throws, deleteConfiguration does
 * nothing and hasConfiguration reports false.
 */
package app.export.json

import app.data.db.DbCursor
import app.export.json.version.ProjectReader
import app.export.json.version.ReaderHolder
import app.storage.repo.ConfigurationStore
import com.talrerel.quadenix.core.util.json.JsonProviderException
import app.text.util.json.JsonNode
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

class JsonConfigurationProvider(provider: ProjectReader) : ReaderHolder(provider), ConfigurationStore {

    override fun insertConfiguration(configuration: Configuration): Long {
        throw JsonProviderException("Cannot save a configuration using the json provider !")
    }

    /**
     * Returns without effect; the JSON document is not changed.
     */
    override fun deleteConfiguration(configuration: Configuration) {
    }

    /**
     * Produces one row of 20 columns, or none when no node has the id. Columns 2 and 13 are always
     * null, 4 to 6 hold the three position values and 7 to 10 the four rotation values.
     */
    override fun loadConfiguration(id: Long): DbCursor = object : JsonRowCursor() {

        override fun fillRows(result: MutableList<Map<Int, Any?>>) {
            // The node may be a room found by findConfigurationById, in which case the same child
            // names are read from the room.
            val configuration: JsonNode = findConfigurationById(provider, id) ?: return

            val map = mutableMapOf<Int, Any?>()
            map[0] = configuration.firstChildAsLong("id")
            map[1] = configuration.firstChildAsLong("furniture_id")
            map[2] = null
            map[3] = configuration.firstChildAsString("date")
            // The arrays must hold exactly 3 position and 4 rotation values. For example, position
            // [0.5, 0, 2] fills columns 4, 5 and 6 with 0.5f, 0f and 2f. A 2-element array throws
            // IllegalArgumentException while the cursor is being built, so no cursor is returned.
            configuration.firstChild("furniture_transformations").let { transformations ->
                transformations.firstChild("position").asArray().let { array ->
                    if (array.size == 3) {
                        map[4] = array[0].asFloat()
                        map[5] = array[1].asFloat()
                        map[6] = array[2].asFloat()
                    } else {
                        throw IllegalArgumentException("Trying to read ${array.size} positions, expected 3")
                    }
                }
                transformations.firstChild("rotation").asArray().let { array ->
                    if (array.size == 4) {
                        map[7] = array[0].asFloat()
                        map[8] = array[1].asFloat()
                        map[9] = array[2].asFloat()
                        map[10] = array[3].asFloat()
                    } else {
                        throw IllegalArgumentException("Trying to read ${array.size} rotations, expected 4")
                    }
                }
            }
            map[11] = configuration.firstChildAsLong("dressing_theme_id")
            map[12] = configuration.firstChildAsLong("assembly_theme_id")
            map[13] = null
            // Columns 14 to 19 are filled here; binding below reads 14 as String, 15 and 16 as
            // Int and 17 to 19 as Float, as they are filled.
            map[14] = configuration.firstChildAsString("param_type")
            map[15] = configuration.firstChildAsInt("param_count")
            map[16] = configuration.firstChildAsInt("param_door_width")
            map[17] = configuration.firstChildAsFloat("param_depth")
            map[18] = configuration.firstChildAsFloat("param_height")
            map[19] = configuration.firstChildAsFloat("param_width")
            result.add(map)
        }

        // Each index must use the cast that fits what fillRows stored: long for 0 to 2 and 11 to
        // 13, string for 3 and 14, and float for the rest except 15 and 16. Null passes every
        // cast, which is how the always-null columns 2 and 13 bind as Long.
        override fun bindRow(cursor: JsonRowCursor, input: Map<Int, Any?>) {
            cursor.long(0, input[0])
            cursor.long(1, input[1])
            cursor.long(2, input[2])
            cursor.string(3, input[3])
            cursor.float(4, input[4])
            cursor.float(5, input[5])
            cursor.float(6, input[6])
            cursor.float(7, input[7])
            cursor.float(8, input[8])
            cursor.float(9, input[9])
            cursor.float(10, input[10])
            cursor.long(11, input[11])
            cursor.long(12, input[12])
            cursor.long(13, input[13])
            cursor.string(14, input[14])
            // JsonRowCursor has no Int helper, so the two Int columns are written straight into
            // rowValues with the same nullable cast.
            cursor.rowValues[15] = input[15] as Int?
            cursor.rowValues[16] = input[16] as Int?
            cursor.float(17, input[17])
            cursor.float(18, input[18])
            cursor.float(19, input[19])
        }

    }

    /**
     * Returns the accessories of the matched configuration, one 14-column row per array element in
     * array order. No match, no "accessories" child or a null array each give an empty cursor.
     */
    override fun loadConfigurationById(id: Long): DbCursor = object : JsonRowCursor() {

        override fun fillRows(result: MutableList<Map<Int, Any?>>) {
            val configuration: JsonNode = findConfigurationById(provider, id) ?: return
            val accessories = configuration.firstChildOrNull("accessories") ?: return
            for (element in accessories.asArray() ?: return) {
                val map = mutableMapOf<Int, Any?>()
                map[0] = element.firstChildAsLong("relationship_id")
                map[1] = element.firstChildAsLong("accessory_id")
                map[2] = element.firstChildAsLong("parent_id")
                map[3] = element.firstChildAsLong("location_id")
                map[4] = element.firstChildAsString("location_internal_id")
                map[5] = element.firstChildAsString("location_internal_id_suffix")
                map[6] = element.firstChildAsLong("level")
                // As in loadConfiguration, position must have 3 values (columns 7 to 9) and
                // rotation must have 4 (columns 10 to 13). A wrong count in any element throws,
                // and no cursor is returned.
                element.firstChild("accessory_transformation").let { transformation ->
                    transformation.firstChild("position").asArray().let { array ->
                        if (array.size == 3) {
                            map[7] = array[0].asFloat()
                            map[8] = array[1].asFloat()
                            map[9] = array[2].asFloat()
                        } else {
                            throw IllegalArgumentException("Trying to read ${array.size} positions, expected 3")
                        }
                    }
                    transformation.firstChild("rotation").asArray().let { array ->
                        if (array.size == 4) {
                            map[10] = array[0].asFloat()
                            map[11] = array[1].asFloat()
                            map[12] = array[2].asFloat()
                            map[13] = array[3].asFloat()
                        } else {
                            throw IllegalArgumentException("Trying to read ${array.size} rotations, expected 4")
                        }
                    }
                }
                result.add(map)
            }

        }

        override fun bindRow(cursor: JsonRowCursor, input: Map<Int, Any?>) {
            cursor.long(0, input[0])
            cursor.long(1, input[1])
            cursor.long(2, input[2])
            cursor.long(3, input[3])
            cursor.string(4, input[4])
            cursor.string(5, input[5])
            cursor.long(6, input[6])
            cursor.float(7, input[7])
            cursor.float(8, input[8])
            cursor.float(9, input[9])
            cursor.float(10, input[10])
            cursor.float(11, input[11])
            cursor.float(12, input[12])
            cursor.float(13, input[13])
        }

    }

    /**
     * Returns the matched configuration's shades, one 8-column row per element. The same
     * missing-node cases as loadConfigurationById give an empty cursor.
     */
    override fun observeConfiguration(id: Long): DbCursor = object : JsonRowCursor() {

        override fun fillRows(result: MutableList<Map<Int, Any?>>) {
            val configuration: JsonNode = findConfigurationById(provider, id) ?: return
            val shades = configuration.firstChildOrNull("shades") ?: return
            for (element in shades.asArray() ?: return) {
                val map = mutableMapOf<Int, Any?>()
                map[0] = element.firstChildAsLong("relationship_id")
                map[1] = element.firstChildAsLong("shade_id")
                map[2] = element.firstChildAsLong("zone_id")
                map[3] = element.firstChildAsString("material_ids")
                map[4] = element.firstChildAsLong("parent_id")
                // opaque and rotated stay null when firstChildOrNull finds no child, rather than
                // becoming false. They are bound as Boolean? directly because JsonRowCursor has no
                // boolean helper.
                map[5] = element.firstChildOrNull("opaque")?.asBoolean()
                map[6] = element.firstChildOrNull("rotated")?.asBoolean()
                map[7] = element.firstChildAsFloat("rotation_offset")
                result.add(map)
            }

        }

        override fun bindRow(cursor: JsonRowCursor, input: Map<Int, Any?>) {
            cursor.long(0, input[0])
            cursor.long(1, input[1])
            cursor.long(2, input[2])
            cursor.string(3, input[3])
            cursor.long(4, input[4])
            cursor.rowValues[5] = input[5] as Boolean?
            cursor.rowValues[6] = input[6] as Boolean?
            cursor.float(7, input[7])
        }

    }

    /**
     * Returns false whatever the JSON holds, even for an id that loadConfiguration would find.
     */
    override fun hasConfiguration(id: Long): Boolean {
        return false
    }

    companion object {

        // Each project's configurations are searched, then its room's configuration.
        private fun findConfigurationById(reader: ProjectReader, id: Long): JsonNode? {
            // Projects are scanned in document order and the first hit wins. An id used by a
            // configuration in an earlier project shadows a room in a later one, and within one
            // project a configuration is preferred over the room.
            val projects = reader.json.children("project")
            for (project in projects) {
                val configurations = project.firstChild("configurations").asArray()
                for (configuration in configurations) {
                    if (configuration.firstChildAsLong("id") == id) {
                        return configuration
                    }
                }
                val room = JsonCaptureProvider.getEnvironment(project).firstChildOrNull("room")
                if (room?.firstChildAsLong("id") == id) return room
            }
            return null
        }

    }

}
