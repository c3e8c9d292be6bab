/*
 * Persists a Configuration across four SQLite tables. One furniture_configuration row holds
 * placement, themes, variant and parametric sizes. Accessory and shade child rows are keyed by
 * configuration_id, and project_config_relationship rows link projects to configurations.
 * insertConfiguration writes the parent row first, because the children need its generated id, and
 * writes everything in one transaction. Each read method returns a typed DbCursor whose ColumnType
 * list mirrors the selected column order, so a reader walks the columns by position. Deletion
 * relies on ON DELETE CASCADE foreign keys and on a trigger that removes a configuration once its
 * project link goes.
 */
package app.cart.store

import app.configuration.bridge.DateFormats
import app.core.sql.schema.FurnitureAccessoryIndexes
import app.core.sql.schema.FurnitureConfigurationIndexes
import app.core.sql.schema.FurnitureShadeIndexes
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.QueryBuilder.ComparisonOperator.EQUAL
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.storage.repo.ConfigurationStore
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/**
 * Database operator working on the furniture configuration DB tables: the configuration itself,
 * its accessories, its shades and the links of projects to configurations.
 */
class ConfigurationTable(store: StorageDatabase, dataType: DataType?) :
    Table(store, dataType), ConfigurationStore {

    /**
     * Builds the parent table first, since the accessory, shade and link tables declare foreign
     * keys on furniture_configuration; each child table gets its index right after it.
     */
    override fun createTables() {
        database.execSQL(
            "CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,predefined_project_origin_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,assembly_theme_id INTEGER,variant_id INTEGER,param_type TEXT,param_count INTEGER,param_door_width INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )"
        )
        database.execSQL(FurnitureConfigurationIndexes.furnitureIdIndex)
        // Each accessory row carries its own seven NOT NULL transformation columns, separate from
        // the configuration's.
        database.execSQL(
            "CREATE TABLE furniture_configuration_accessory (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,accessory_id INTEGER,parent_id INTEGER,location_id INTEGER,location_internal_id TEXT,location_internal_id_suffix TEXT,level INTEGER,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )"
        )
        database.execSQL(FurnitureAccessoryIndexes.configurationIdIndex)
        database.execSQL(
            "CREATE TABLE furniture_configuration_shade (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,shade_id INTEGER,zone_id INTEGER,material_ids TEXT,parent_id INTEGER,opaque INTEGER,rotated INTEGER,rotation_offset INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )"
        )
        database.execSQL(FurnitureShadeIndexes.shadeConfigurationIdIndex)
        // Both ends cascade: deleting a project removes its links and, through the trigger below,
        // their configurations; deleting a configuration removes its links.
        database.execSQL(
            "CREATE TABLE project_config_relationship (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,config_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE, FOREIGN KEY (config_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )"
        )
        // A configuration lives only as long as the project link that holds it.
        database.execSQL(
            "CREATE TRIGGER IF NOT EXISTS room_configuration_cleanup AFTER DELETE ON project_config_relationship BEGIN DELETE FROM furniture_configuration WHERE _id  = old.config_id; END;"
        )
    }

    /**
     * Children go first because they reference furniture_configuration; dropping the link table
     * also drops its cleanup trigger.
     */
    override fun dropTables() {
        database.execSQL("DROP TABLE IF EXISTS project_config_relationship")
        database.execSQL("DROP TABLE IF EXISTS furniture_configuration_shade")
        database.execSQL("DROP TABLE IF EXISTS furniture_configuration_accessory")
        database.execSQL("DROP TABLE IF EXISTS furniture_configuration")
    }

    /**
     * Writes the configuration row, then one row per accessory and per shade, all in one
     * transaction; the new row id is also set on [configuration].
     */
    override fun insertConfiguration(configuration: Configuration): Long {
        // Returned as -1 only when the block does not assign the insert's id.
        var id = -1L
        runInTransaction {
            val transformations = configuration.transformations()
            val values = ContentValueMaps().apply {
                // Without furniture, furniture_id is stored as NULL, and variant_id is treated the
                // same way below; both columns allow it.
                putLong("furniture_id", if (configuration.hasFurniture()) configuration.furniture().id() else null)
                // NULL when predefinedProjectOrigin is null.
                putLong("predefined_project_origin_id", configuration.predefinedProjectOrigin?.id())
                // created_at is NOT NULL, so the date is always formatted into a string rather
                // than left out.
                putString("created_at", DateFormats.formatDbDate(configuration.creationDate))
                // The seven position and rotation columns are NOT NULL and are always filled from
                // the configuration's transformations.
                putFloat("position_x", transformations.position.x)
                putFloat("position_y", transformations.position.y)
                putFloat("position_z", transformations.position.z)
                putFloat("rotation_x", transformations.rotation.x)
                putFloat("rotation_y", transformations.rotation.y)
                putFloat("rotation_z", transformations.rotation.z)
                putFloat("rotation_w", transformations.rotation.w)
                // Either theme may be absent, which leaves its id column NULL.
                putLong("theme_id", configuration.themeInstance().theme()?.id())
                putLong("assembly_theme_id", configuration.assemblyThemeInstance().theme()?.id())
                putLong(
                    "variant_id",
                    if (configuration.hasFurniture()) configuration.furniture().currentVariant()?.id() else null
                )
                // Without parametric information the six param_ columns are left out of the insert
                // and read back as NULL.
                if (configuration.hasParametricInformation()) {
                    val parametric = configuration.parametricInformation()
                    // Stored as in the schema upgrade that introduced the column: optimum_classic.
                    putString("param_type", parametric.type.name.lowercase())
                    // doorPanelCount is narrowed to Int for the INTEGER column.
                    putInteger("param_count", parametric.doorPanelCount.toInt())
                    putInteger("param_door_width", parametric.fixedIndividualDoorWidth)
                    putFloat("param_depth", parametric.depth)
                    putFloat("param_height", parametric.height)
                    putFloat("param_width", parametric.width)
                }
            }
            // The returned row id becomes both the method's result and the configuration_id of
            // every child row below.
            id = database.insertRow("furniture_configuration", values)
            // Set before the children are written, so configuration.id matches the stored row;
            // deleteConfiguration later deletes by this id.
            configuration.id = id

            // One row per value of the accessories map; the map's keys are not stored.
            val accessories = configuration.accessories().values.map { accessory ->
                val relationship = accessory.relationship()
                val location = relationship.location()
                // Only the first location target is kept; with no targets, both location_internal
                // columns stay NULL.
                val anchor = location.targets.firstOrNull()
                val accessoryTransformations = accessory.transformations()
                ContentValueMaps().apply {
                    putLong("relationship_id", relationship.id())
                    putLong("configuration_id", id)
                    putLong("accessory_id", accessory.id())
                    // parent_id and level come from the relationship's location, and location_id
                    // from its compatibility's target.
                    putLong("parent_id", location.parentId)
                    putLong("location_id", relationship.compatibility().targetId)
                    putString("location_internal_id", anchor?.targetForCompatibility())
                    putString("location_internal_id_suffix", anchor?.suffix())
                    putLong("level", location.level)
                    putFloat("position_x", accessoryTransformations.position.x)
                    putFloat("position_y", accessoryTransformations.position.y)
                    putFloat("position_z", accessoryTransformations.position.z)
                    putFloat("rotation_x", accessoryTransformations.rotation.x)
                    putFloat("rotation_y", accessoryTransformations.rotation.y)
                    putFloat("rotation_z", accessoryTransformations.rotation.z)
                    putFloat("rotation_w", accessoryTransformations.rotation.w)
                }
            }
            // One row per value of the shades map, with the zone and material targets taken from
            // the relationship.
            val shades = configuration.shades().values.map { shade ->
                val relationship = shade.relationship()
                val location = relationship.location()
                // opaque and rotated come from the configuration's state for the shade's parent,
                // not from the shade, so shades sharing a parent store the same flags.
                val state = configuration.instanceState(location.parentId)
                ContentValueMaps().apply {
                    putLong("relationship_id", relationship.id())
                    putLong("configuration_id", id)
                    putLong("shade_id", shade.id())
                    // Null targets are skipped in material_ids below: targets m1, null, m2 store
                    // m1,m2.
                    putLong("zone_id", relationship.compatibility().targetId)
                    // The zone's material ids, comma separated.
                    putString(
                        "material_ids",
                        location.targets.mapNotNull { it?.targetForCompatibility() }.joinToString(",")
                    )
                    putLong("parent_id", location.parentId)
                    // Stored in INTEGER columns and read back as BOOLEAN by observeConfiguration.
                    putBoolean("opaque", state.isOpaque)
                    putBoolean("rotated", state.isRotated)
                    putFloat("rotation_offset", shade.rotationOffset)
                }
            }
            // Both child batches go in one call after the parent row exists, within the same
            // transaction; an empty accessory or shade map gives an empty batch.
            database.insertRows(
                listOf(
                    TableBatch("furniture_configuration_accessory", accessories),
                    TableBatch("furniture_configuration_shade", shades)
                )
            )
        }
        return id
    }

    /**
     * The configuration row, columns in table order: _id, furniture_id,
     * predefined_project_origin_id, created_at, position x/y/z, rotation x/y/z/w, theme_id,
     * assembly_theme_id, variant_id, param_type, param_count, param_door_width, param_depth,
     * param_height, param_width.
     */
    override fun loadConfiguration(id: Long): DbCursor =
        database.queryRows(
            QueryBuilder(60).apply {
                // Passing no column names selects the whole row. The twenty types below must
                // follow the CREATE TABLE order, so a new column needs its type added at the same
                // place.
                selectColumns("furniture_configuration", false)
                fromTables("furniture_configuration")
                // The id is bound as a string argument to the ? placeholder, here and in the other
                // queries.
                addCondition("furniture_configuration", "_id", EQUAL, "?")
            }.toString(),
            arrayOf(id.toString()),
            ColumnType.LONG,
            ColumnType.LONG,
            ColumnType.LONG,
            ColumnType.STRING,
            ColumnType.FLOAT,
            ColumnType.FLOAT,
            ColumnType.FLOAT,
            ColumnType.FLOAT,
            ColumnType.FLOAT,
            ColumnType.FLOAT,
            ColumnType.FLOAT,
            ColumnType.LONG,
            ColumnType.LONG,
            ColumnType.LONG,
            ColumnType.STRING,
            ColumnType.INT,
            ColumnType.INT,
            ColumnType.FLOAT,
            ColumnType.FLOAT,
            ColumnType.FLOAT
        )

    /**
     * The shades of configuration [id]: relationship_id, shade_id, zone_id, material_ids,
     * parent_id, opaque, rotated, rotation_offset.
     */
    override fun observeConfiguration(id: Long): DbCursor =
        database.queryRows(
            QueryBuilder(100).apply {
                // The eight types below must stay in step with this column list, position by
                // position.
                selectColumns(
                    "furniture_configuration_shade", false,
                    "relationship_id", "shade_id", "zone_id", "material_ids", "parent_id", "opaque", "rotated",
                    "rotation_offset"
                )
                fromTables("furniture_configuration_shade")
                addCondition("furniture_configuration_shade", "configuration_id", EQUAL, "?")
            }.toString(),
            arrayOf(id.toString()),
            ColumnType.LONG,
            ColumnType.LONG,
            ColumnType.LONG,
            ColumnType.STRING,
            ColumnType.LONG,
            ColumnType.BOOLEAN,
            ColumnType.BOOLEAN,
            ColumnType.FLOAT
        )

    /**
     * The accessories of configuration [id]: relationship_id, accessory_id, parent_id,
     * location_id, location_internal_id, location_internal_id_suffix, level, position x/y/z,
     * rotation x/y/z/w.
     */
    override fun loadConfigurationById(id: Long): DbCursor =
        database.queryRows(
            QueryBuilder(160).apply {
                // Fourteen columns against fourteen types below; the _id and configuration_id
                // columns are not read.
                selectColumns(
                    "furniture_configuration_accessory", false,
                    "relationship_id", "accessory_id", "parent_id", "location_id", "location_internal_id",
                    "location_internal_id_suffix", "level", "position_x", "position_y", "position_z",
                    "rotation_x", "rotation_y", "rotation_z", "rotation_w"
                )
                fromTables("furniture_configuration_accessory")
                addCondition("furniture_configuration_accessory", "configuration_id", EQUAL, "?")
            }.toString(),
            arrayOf(id.toString()),
            ColumnType.LONG,
            ColumnType.LONG,
            ColumnType.LONG,
            ColumnType.LONG,
            ColumnType.STRING,
            ColumnType.STRING,
            ColumnType.LONG,
            ColumnType.FLOAT,
            ColumnType.FLOAT,
            ColumnType.FLOAT,
            ColumnType.FLOAT,
            ColumnType.FLOAT,
            ColumnType.FLOAT,
            ColumnType.FLOAT
        )

    /**
     * Reads only _id; the result is true when the cursor has a first row, and use closes the
     * cursor either way.
     */
    override fun hasConfiguration(id: Long): Boolean =
        database.queryRows(
            QueryBuilder(40).apply {
                selectColumns("furniture_configuration", false, "_id")
                fromTables("furniture_configuration")
                addCondition("furniture_configuration", "_id", EQUAL, "?")
            }.toString(),
            arrayOf(id.toString()),
            ColumnType.LONG
        ).use { it.moveToNext() }

    /**
     * Its accessories and shades go with it through the foreign keys.
     */
    override fun deleteConfiguration(configuration: Configuration) {
        // The cascade declared on project_config_relationship.config_id also removes the project
        // links to this configuration.
        database.deleteRows("furniture_configuration", "_id=?", arrayOf(configuration.id.toString()))
    }
}
