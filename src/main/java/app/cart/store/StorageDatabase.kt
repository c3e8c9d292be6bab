/*
 * Keeps the app's local SQLite schema and hands out typed stores over it. A StorageType enum maps
 * each kind of storage to a factory, and storageOf builds each storage on first request and caches
 * it, so onCreate, the store accessors and the version handler all share one instance per type.
 * onCreate asks every storage, in enum declaration order, to create its tables. isInRange upgrades
 * an existing database from version from to version to. Below 13 it drops every storage's tables
 * and returns true. Otherwise it replays one SQL step per intermediate version and returns false.
 */
package app.cart.store

import app.core.LockedDatabase
import app.core.sql.TempProjectTagIndexes
import app.core.sql.schema.FurnitureAccessoryIndexes
import app.core.sql.schema.FurnitureConfigurationIndexes
import app.core.sql.schema.FurnitureShadeIndexes
import app.core.sql.schema.LocalTagIndexes
import app.core.sql.schema.LocalTagLinkIndexes
import app.core.sql.schema.ProjectDeleteTrigger
import app.core.sql.schema.PreferencesSchema
import app.core.sql.schema.UserCaptureIndexes
import app.core.sql.schema.WhitepageCaptureIndexes
import app.core.sql.schema.WhitepageCaptureMaskIndexes
import app.data.db.DataLayer.DataType
import app.storage.ConfigurationSource
import app.storage.repo.CaptureStore
import app.storage.repo.ConfigurationStore
import app.storage.repo.PreferenceStore
import app.storage.repo.ProjectStore
import app.storage.repo.TagStore
import app.util.ResourceHelper
import java.util.HashMap

/**
 * Fills in the hooks of LockedDatabase: schema creation and version stepping. Through
 * ConfigurationSource it exposes five store views, each backed by a cached storage from storageOf.
 */
class StorageDatabase : LockedDatabase(), ConfigurationSource {
    /**
     * Creates the tables of every storage type. StorageType.values() follows declaration order, so
     * BOOKMARKS comes first and PROJECTS last; reordering the enum constants changes the order in
     * which createTables runs.
     */
    override fun onCreate() {
        // Walks all seven StorageType constants. Each storageOf call also fills the storages
        // cache, so after onCreate every type has a live instance.
        for (m in StorageType.values()) {
            // Each storage decides its own CREATE statements; this class only drives the loop.
            storageOf(m).createTables()
        }
    }

    /**
     * Upgrades from version from to version to. For from below 13 it drops the tables of every
     * storage and returns true. For 13 and above it runs the step for each number from from + 1
     * through to and returns false. With from = 18 and to = 21, i takes 19, 20 and 21: the 19 and
     * 21 branches run, and 20 matches no branch, so nothing happens for it. When to is not above
     * from, the range is empty and no SQL runs.
     */
    override fun isInRange(from: Int, to: Int): Boolean {
        // 13 is the oldest version the stepwise path starts from. Anything older skips the steps
        // below and drops every storage's tables. For example, from = 12 drops everything,
        // whatever to is.
        if (from < 13) {
            // Same order as onCreate, enum declaration order, this time calling dropTables on each
            // cached or newly created storage.
            for (m in StorageType.values()) {
                storageOf(m).dropTables()
            }

            // The true result separates the drop-everything path from the stepwise path, which
            // returns false.
            return true
        } else {
            // The run block only groups the loop; the method's result is the false after it.
            run {
                // Inclusive range, so step to itself runs and step from does not: the database is
                // assumed to be at version from already. The steps run in ascending order because
                // each rebuild expects the table shape left by the previous step.
                for (i in from + 1..to) {
                    // The when has no else. Numbers without a branch (20, 37, and anything above
                    // 40) do nothing, and the loop moves on without error.
                    when (i) {
                        // Step 14 adds masks for room captures. It needs room_capture, which this
                        // step itself does not create.
                        14 -> {
                            // Each mask row belongs to one capture through capture_id. ON DELETE
                            // CASCADE removes a capture's masks when the capture row is deleted,
                            // given that the connection enforces foreign keys.
                            getDatabase().execSQL("CREATE TABLE room_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES room_capture (_id) ON DELETE CASCADE )")
                            // Index on the foreign key column, so fetching or cascading the masks
                            // of one capture does not scan the whole mask table.
                            getDatabase().execSQL("CREATE INDEX room_capture_mask_capture_id_idx ON room_capture_mask(capture_id ASC)")

                        }
                        // Step 15 rebuilds room_capture to add an original_* copy of each pose
                        // component. The SQL handed to the helper renames the old table, drops its
                        // index, creates the new table, and recreates the index under the same
                        // name. SQLite keeps an index attached to a renamed table under its old
                        // name, so CREATE INDEX would fail on the existing name unless that index
                        // is dropped first.
                        15 -> {
                            // The chained execSQL after the helper copies every row. The SELECT
                            // fills each original_* column from the matching current column, so a
                            // capture with position_x 1.5 comes out with both position_x and
                            // original_position_x at 1.5.
                            ResourceHelper.chainFourPaths(
                                    this,
                                    "ALTER TABLE room_capture RENAME TO TempRoomCapture",
                                    "DROP INDEX IF EXISTS room_capture_room_id_idx;",
                                    "CREATE TABLE room_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,room_id INTEGER NOT NULL,photo TEXT NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,fov REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (room_id) REFERENCES room (_id) ON DELETE CASCADE )",
                                    "CREATE INDEX room_capture_room_id_idx ON room_capture(room_id ASC)"
                            ).execSQL("INSERT INTO room_capture (_id,created_at,room_id,photo,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,fov,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z) SELECT _id,created_at,room_id,photo,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z FROM TempRoomCapture")
                            // Runs only after the INSERT above has copied the rows. Dropping
                            // TempRoomCapture earlier would lose every existing capture.
                            getDatabase().execSQL("DROP TABLE TempRoomCapture")
                        }
                        // Step 16 rebuilds room and cart to give each a nullable room_config
                        // pointing at furniture_configuration with ON DELETE SET NULL. Deleting
                        // that configuration keeps the row and clears the link. The SQL passed
                        // here renames room, creates the new room, adds a trigger, copies rooms
                        // with room_config null, and drops TempRoom. It then renames cart and
                        // creates the new cart table, whose configuration_id cascades instead.
                        16 -> {
                            // The triggers created in this step run AFTER DELETE and remove the
                            // furniture_configuration row named by old.room_config. When
                            // room_config is null, the WHERE _id = NULL comparison matches no row,
                            // so nothing is deleted for unlinked rows.
                            ResourceHelper.chainFileAndPaths(
                                    ResourceHelper.chainFourPaths(
                                            this,
                                            "ALTER TABLE room RENAME TO TempRoom",
                                            "CREATE TABLE room (_id INTEGER PRIMARY KEY,updated_at DATETIME NOT NULL,room_config INTEGER, FOREIGN KEY (room_config) REFERENCES furniture_configuration (_id) ON DELETE SET NULL )",
                                            "CREATE TRIGGER IF NOT EXISTS room_main_configuration_cleanup AFTER DELETE ON room BEGIN DELETE FROM furniture_configuration WHERE _id = old.room_config; END;",
                                            "INSERT INTO room(_id,updated_at,room_config) SELECT _id,updated_at,null FROM TempRoom"
                                    ), "DROP TABLE TempRoom", this,
                                    "ALTER TABLE cart RENAME TO TempCartItem",
                                    "CREATE TABLE cart (_id INTEGER PRIMARY KEY,configuration_id INTEGER,quantity INTEGER,room_config INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE, FOREIGN KEY (room_config) REFERENCES furniture_configuration (_id) ON DELETE SET NULL )"
                            ).execSQL("CREATE TRIGGER IF NOT EXISTS cart_room_configuration_cleanup AFTER DELETE ON cart BEGIN DELETE FROM furniture_configuration WHERE _id = old.room_config; END;")
                            // Every existing cart row keeps its id, configuration and quantity,
                            // and starts with no room configuration.
                            getDatabase().execSQL("INSERT INTO cart(_id,configuration_id,quantity,room_config) SELECT _id,configuration_id,quantity,null FROM TempCartItem")
                            // Dropped only after the copy above; the cart cleanup trigger is
                            // attached to the new cart table, not to TempCartItem.
                            getDatabase().execSQL("DROP TABLE TempCartItem")
                        }
                        // Step 17 rebuilds room_capture so photo becomes nullable and a NOT NULL
                        // original_photo is added. In the copy, the old photo moves into
                        // original_photo and photo is set to null: a row whose photo was a.jpg
                        // ends with original_photo a.jpg and photo null. The old index is dropped
                        // before its name is reused, as in step 15.
                        17 -> {
                            // All pose and original_* columns are copied unchanged. Only the two
                            // photo columns change meaning in this step.
                            ResourceHelper.chainFourPaths(
                                    this,
                                    "ALTER TABLE room_capture RENAME TO TempRoomCapture",
                                    "DROP INDEX IF EXISTS room_capture_room_id_idx",
                                    "CREATE TABLE room_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,room_id INTEGER NOT NULL,photo TEXT,original_photo TEXT NOT NULL,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (room_id) REFERENCES room (_id) ON DELETE CASCADE )",
                                    "CREATE INDEX room_capture_room_id_idx ON room_capture(room_id ASC)"
                            ).execSQL("INSERT INTO room_capture(_id,created_at,room_id,photo,original_photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z) SELECT _id,created_at,room_id,null,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z FROM TempRoomCapture")
                            // Dropped after the chained INSERT has copied the rows into the new
                            // room_capture.
                            getDatabase().execSQL("DROP TABLE TempRoomCapture")
                        }
                        // Step 18 moves the room tables to project naming. room becomes project
                        // with environment_type 'user_capture' for every migrated row.
                        // room_config_relationship becomes project_config_relationship,
                        // room_capture becomes user_capture, and room_capture_mask becomes
                        // user_capture_mask. Ids are copied unchanged, so the old room_id values
                        // in relationships and captures still match the project _id of the same
                        // row. The old room_config column of room has no place in project and is
                        // not carried over.
                        18 -> {
                            // The statements are nested helper calls. The innermost call handles
                            // room to project, then the config relationship table and its cleanup
                            // trigger, then the captures, then the masks; the outermost result
                            // runs the final DROP. Each level receives the previous result or this
                            // as its database argument, so the listed order also reads inside out.
                            ResourceHelper.chainFileAndPaths(
                                    ResourceHelper.chainFileAndPaths(
                                            ResourceHelper.chainFileAndPaths(
                                                    ResourceHelper.chainFileAndPaths(
                                                            ResourceHelper.chainFileAndPaths(
                                                                    ResourceHelper.chainFourPaths(
                                                                            this,
                                                                            "ALTER TABLE room RENAME TO TempRoom",
                                                                            "CREATE TABLE project (_id INTEGER PRIMARY KEY,updated_at DATETIME NOT NULL,environment_type TEXT )",
                                                                            "INSERT INTO project(_id,updated_at,environment_type) SELECT _id,updated_at,'user_capture' FROM TempRoom",
                                                                            "DROP TABLE TempRoom"
                                                                    ),
                                                                    "ALTER TABLE room_config_relationship RENAME TO TempRoomConfig", this,
                                                                    "CREATE TABLE project_config_relationship (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,config_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE, FOREIGN KEY (config_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )",
                                                                    "INSERT INTO project_config_relationship(_id,project_id,config_id) SELECT _id,room_id,config_id FROM TempRoomConfig"
                                                            ),
                                                            "DROP TABLE TempRoomConfig", this,
                                                            "CREATE TRIGGER IF NOT EXISTS room_configuration_cleanup AFTER DELETE ON project_config_relationship BEGIN DELETE FROM furniture_configuration WHERE _id  = old.config_id; END;",
                                                            "ALTER TABLE room_capture RENAME TO TempUserCapture"
                                                    ),
                                                    "DROP INDEX IF EXISTS room_capture_room_id_idx", this,
                                                    "CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,photo TEXT,original_photo TEXT NOT NULL,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )",
                                                    "CREATE INDEX user_capture_project_id_idx ON user_capture(project_id ASC)"
                                            ),
                                            "INSERT INTO user_capture(_id,created_at,project_id,photo,original_photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z) SELECT _id,created_at,room_id,photo,original_photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z FROM TempUserCapture",
                                            this, "DROP TABLE TempUserCapture",
                                            "DROP INDEX IF EXISTS room_capture_mask_capture_id_idx"
                                    ),
                                    "ALTER TABLE room_capture_mask RENAME TO TempRoomMasks", this,
                                    "CREATE TABLE user_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES user_capture (_id) ON DELETE CASCADE )",
                                    "INSERT INTO user_capture_mask(_id,capture_id,mask_file,mask_vector) SELECT _id,capture_id,mask_file,mask_vector FROM TempRoomMasks"
                            ).execSQL("DROP TABLE TempRoomMasks")
                            // The mask index is created last, after TempRoomMasks is gone. The old
                            // mask index name was dropped earlier in this step, before the table
                            // rename, so nothing still carries the name.
                            getDatabase().execSQL("CREATE INDEX user_capture_mask_capture_id_idx ON user_capture_mask(capture_id ASC)")
                        }
                        // Step 19 rebuilds project with a name column and adds two project-owned
                        // tables. In the copy, every name is set to the same literal and
                        // environment_type is written as 'user_capture' for every row rather than
                        // read from TempProject. environment_room_3D links a project to a
                        // furniture configuration, and precomputed_capture links a project to an
                        // integer precomputed_capture_id with no foreign key on it. Both tables
                        // cascade when their project is deleted.
                        19 -> {
                            // The chain also creates the project_id index on environment_room_3D;
                            // the chained execSQL then indexes precomputed_capture by project_id.
                            ResourceHelper.chainFileAndPaths(
                                    ResourceHelper.chainFourPaths(
                                            this,
                                            "ALTER TABLE project RENAME TO TempProject",
                                            "CREATE TABLE project (_id INTEGER PRIMARY KEY,name TEXT,updated_at DATETIME NOT NULL,environment_type TEXT )",
                                            "INSERT INTO project(_id,name,updated_at,environment_type) SELECT _id,'',updated_at,'user_capture' FROM TempProject",
                                            "DROP TABLE TempProject"
                                    ),
                                    "CREATE TABLE environment_room_3D (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,configuration_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )", this,
                                    "CREATE INDEX environment_room_3D_project_id_idx ON environment_room_3D(project_id ASC)",
                                    "CREATE TABLE precomputed_capture (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,precomputed_capture_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )"
                            ).execSQL("CREATE INDEX precomputed_capture_project_id_idx ON precomputed_capture(project_id ASC)")
                        }
                        // Step 21 empties and drops cart, then recreates it with
                        // similarity_hashcode and linked_project. No cart rows are copied, so
                        // every cart is empty after this step. linked_project cascades on project
                        // deletion, and configuration_id cascades on configuration deletion. The
                        // project table is then rebuilt with project_photo and is_visible.
                        21 -> {
                            // Both cart indexes, on configuration_id and on similarity_hashcode,
                            // are created on the fresh table before the project rebuild starts.
                            ResourceHelper.chainFileAndPaths(
                                    ResourceHelper.chainFourPaths(
                                            this,
                                            "DELETE FROM cart",
                                            "DROP TABLE cart",
                                            "CREATE TABLE cart (_id INTEGER PRIMARY KEY,similarity_hashcode INTEGER,configuration_id INTEGER,quantity INTEGER,linked_project INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE, FOREIGN KEY (linked_project) REFERENCES project (_id) ON DELETE CASCADE )",
                                            "CREATE INDEX cart_configuration_id_idx ON cart(configuration_id ASC)"
                                    ),
                                    "CREATE INDEX cart_similarity_hashcode_idx ON cart(similarity_hashcode ASC)", this,
                                    "ALTER TABLE project RENAME TO TempProject",
                                    "CREATE TABLE project (_id INTEGER PRIMARY KEY,name TEXT,updated_at DATETIME NOT NULL,environment_type TEXT,project_photo TEXT,is_visible BOOLEAN )"
                            ).execSQL("INSERT INTO project(_id,name,updated_at,environment_type,project_photo,is_visible) SELECT _id,name,updated_at,environment_type,null,1 FROM TempProject")
                            // The chained INSERT has already copied every project with
                            // project_photo null and is_visible 1, so dropping the temp table
                            // loses no rows.
                            getDatabase().execSQL("DROP TABLE TempProject")
                            // Deleting an environment_room_3D row also deletes its furniture
                            // configuration. The configuration's own cascade then removes rows
                            // that reference it, such as cart lines with that configuration_id.
                            getDatabase().execSQL("CREATE TRIGGER IF NOT EXISTS room_environment_cleanup AFTER DELETE ON environment_room_3D BEGIN DELETE FROM furniture_configuration WHERE _id = old.configuration_id; END;")
                        }
                        // Step 22 rebuilds the accessory table. The old accessory_relationship_id
                        // value moves into accessory_id. Every migrated row gets the fixed
                        // placeholders parent_id -2, location_id -1, level -1 and the
                        // location_internal_id literal old_system. parent_id is NOT NULL in this
                        // version, which is why a value has to be supplied for old rows.
                        22 -> {
                            //Migration of furniture_configuration_accessory.
                            ResourceHelper.chainFourPaths(
                                    this,
                                    "ALTER TABLE furniture_configuration_accessory RENAME TO Tempfurniture_configuration_accessory",
                                    "CREATE TABLE furniture_configuration_accessory (_id INTEGER PRIMARY KEY,configuration_id INTEGER,accessory_id INTEGER,parent_id INTEGER NOT NULL,location_id INTEGER,location_internal_id TEXT,level INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )",
                                    "INSERT INTO furniture_configuration_accessory(_id,configuration_id,accessory_id,parent_id,location_id,location_internal_id,level) SELECT _id,configuration_id,accessory_relationship_id,-2,-1,\"old_system\",-1 FROM Tempfurniture_configuration_accessory",
                                    "DROP TABLE Tempfurniture_configuration_accessory"
                            ).execSQL("CREATE INDEX furniture_configuration_accessory_configuration_id_idx ON furniture_configuration_accessory(configuration_id ASC)")
                        }
                        // Step 23 adds tags. local_tag holds a name and category, and
                        // local_tag_link attaches a tag to any row named by taggable_type and
                        // taggable_id.
                        23 -> {
                            //Local tag structure
                            getDatabase().execSQL("CREATE TABLE local_tag (_id INTEGER PRIMARY KEY,name TEXT NOT NULL,category TEXT NOT NULL )")
                            // The index SQL comes from LocalTagIndexes; this class does not spell
                            // out its columns.
                            getDatabase().execSQL(LocalTagIndexes.localTagNameSortIndex)

                            // Only tag_id has a foreign key. Removing a tag cascades to its links,
                            // but taggable_id is a plain integer, so links to deleted rows must be
                            // cleaned by triggers, such as the project one below.
                            getDatabase().execSQL("CREATE TABLE local_tag_link (_id INTEGER PRIMARY KEY,taggable_type TEXT NOT NULL,taggable_id INTEGER NOT NULL,tag_id INTEGER NOT NULL, FOREIGN KEY (tag_id) REFERENCES local_tag (_id) ON DELETE CASCADE )")
                            // Index SQL for finding links by their target row, taken from
                            // LocalTagLinkIndexes.
                            getDatabase().execSQL(LocalTagLinkIndexes.taggableLookupIndex)
                            // The two triggers after this line keep tags tied to their links.
                            // After a link is deleted, its tag is removed only when no remaining
                            // link still points at it. For a tag linked to two projects, deleting
                            // one link keeps the tag, and deleting the second removes it. Deleting
                            // a project removes the links whose taggable_type is project and whose
                            // taggable_id is that project's id.
                            getDatabase().execSQL(LocalTagLinkIndexes.tagIdLookupIndex)

                            //Cleanup of the local tags that are no longer linked.
                            getDatabase().execSQL("CREATE TRIGGER IF NOT EXISTS localtag_link_delete_cleanup AFTER DELETE ON local_tag_link BEGIN DELETE FROM local_tag WHERE _id = old.tag_id AND NOT EXISTS ( SELECT _id FROM local_tag_link WHERE local_tag_link.tag_id = local_tag._id); END;")

                            //Cleanup of tag link when a project is removed.
                            getDatabase().execSQL("CREATE TRIGGER IF NOT EXISTS project_delete_cleanup AFTER DELETE ON project BEGIN DELETE FROM local_tag_link WHERE taggable_id = old._id AND taggable_type = \"project\"; END;")
                        }
                        // Step 24 adds TempProjectTagLinks, holding a project_id and a category
                        // with no foreign keys. It then rebuilds the accessory and shade tables to
                        // add relationship_id, and in the accessory table parent_id becomes
                        // nullable.
                        24 -> {
                            //Allow to store temp project to tag link.
                            getDatabase().execSQL("CREATE TABLE TempProjectTagLinks (_id INTEGER PRIMARY KEY,project_id INTEGER,category INTEGER )")
                            // The chain receives the database from getDatabase() instead of this.
                            // It runs the TempProjectTagIndexes index SQL, then the accessory
                            // rename and create. The chained execSQL copies every accessory row
                            // with relationship_id 0.
                            ResourceHelper.chainFileAndPaths(
                                    getDatabase(), TempProjectTagIndexes.projectIdLinkIndex, this,
                                    "ALTER TABLE furniture_configuration_accessory RENAME TO furniture_configuration_accessory_temp",
                                    "CREATE TABLE furniture_configuration_accessory (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,accessory_id INTEGER,parent_id INTEGER,location_id INTEGER,location_internal_id TEXT,level INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )"
                            ).execSQL("INSERT INTO furniture_configuration_accessory(_id,relationship_id,configuration_id,accessory_id,parent_id,location_id,location_internal_id,level) SELECT _id,0,configuration_id,accessory_id,parent_id,location_id,location_internal_id,level FROM furniture_configuration_accessory_temp")
                            // Dropped only after every accessory row has been copied by the INSERT
                            // above.
                            getDatabase().execSQL("DROP TABLE furniture_configuration_accessory_temp")
                            // Same pattern for shades. The chain runs the
                            // FurnitureAccessoryIndexes SQL for the new accessory table, then the
                            // shade rename and create. The copy gives each shade relationship_id 0
                            // and a constant text for material_ids, which did not exist before.
                            ResourceHelper.chainFileAndPaths(
                                    getDatabase(), FurnitureAccessoryIndexes.configurationIdSortIndex, this,
                                    "ALTER TABLE furniture_configuration_shade RENAME TO furniture_configuration_shade_temp",
                                    "CREATE TABLE furniture_configuration_shade (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,shade_id INTEGER,zone_id INTEGER,material_ids TEXT,parent_id INTEGER,opaque INTEGER,rotated INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )"
                            ).execSQL("INSERT INTO furniture_configuration_shade(_id,relationship_id,configuration_id,shade_id,zone_id,material_ids,parent_id,opaque,rotated) SELECT _id,0,configuration_id,shade_id,zone_id,\"\",parent_id,opaque,rotated FROM furniture_configuration_shade_temp")
                            // Removes the old shade rows once their copy is complete.
                            getDatabase().execSQL("DROP TABLE furniture_configuration_shade_temp")
                            // Index SQL for the rebuilt shade table, taken from
                            // FurnitureShadeIndexes.
                            getDatabase().execSQL(FurnitureShadeIndexes.shadeConfigurationIdSortIndex)
                        }
                        // Step 25 rebuilds furniture_configuration to add variant_id, null for
                        // every existing configuration. Rows keep their _id, so foreign keys in
                        // cart, accessories and shades still match after the rename, copy and
                        // drop.
                        25 -> {
                            //Add of variant_id to the FurnitureConfiguration
                            ResourceHelper.chainFourPaths(
                                    this,
                                    "ALTER TABLE furniture_configuration RENAME TO furniture_configuration_temp",
                                    "CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,variant_id INTEGER )",
                                    "INSERT INTO furniture_configuration(_id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,variant_id) SELECT _id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,null FROM furniture_configuration_temp",
                                    "DROP TABLE furniture_configuration_temp"
                            ).execSQL(FurnitureConfigurationIndexes.furnitureIdSortIndex)
                        }
                        // Step 26 adds param_count, param_depth, param_height and param_width, all
                        // null on migrated rows, and carries over the variant_id added in step 25.
                        26 -> {
                            //Add of parameter fields to the FurnitureConfiguration
                            ResourceHelper.chainFourPaths(
                                    this,
                                    "ALTER TABLE furniture_configuration RENAME TO furniture_configuration_temp",
                                    "CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,variant_id INTEGER,param_count INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )",
                                    "INSERT INTO furniture_configuration(_id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,variant_id,param_count,param_depth,param_height,param_width) SELECT _id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,variant_id,null,null,null,null FROM furniture_configuration_temp",
                                    "DROP TABLE furniture_configuration_temp"
                            ).execSQL(FurnitureConfigurationIndexes.furnitureIdLookupIndex)
                        }
                        // Step 27 adds location_internal_id_suffix to accessories, null on
                        // migrated rows. Every other column, including relationship_id from step
                        // 24, is copied as is.
                        27 -> {
                            //Add of suffix location
                            ResourceHelper.chainFourPaths(
                                    this,
                                    "ALTER TABLE furniture_configuration_accessory RENAME TO furniture_configuration_accessory_temp",
                                    "CREATE TABLE furniture_configuration_accessory (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,accessory_id INTEGER,parent_id INTEGER,location_id INTEGER,location_internal_id TEXT,location_internal_id_suffix TEXT,level INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )",
                                    "INSERT INTO furniture_configuration_accessory(_id,relationship_id,configuration_id,accessory_id,parent_id,location_id,location_internal_id,location_internal_id_suffix,level) SELECT _id,relationship_id,configuration_id,accessory_id,parent_id,location_id,location_internal_id,null,level FROM furniture_configuration_accessory_temp",
                                    "DROP TABLE furniture_configuration_accessory_temp"
                            ).execSQL(FurnitureAccessoryIndexes.configurationIdLookupIndex)
                        }
                        // Step 28 adds assembly_theme_id, null on migrated rows. It sits between
                        // theme_id and variant_id in the column list, so the INSERT column list
                        // and the SELECT list must stay aligned by position.
                        28 -> {
                            //Add of assembly_theme_id to the FurnitureConfiguration
                            ResourceHelper.chainFourPaths(
                                    this,
                                    "ALTER TABLE furniture_configuration RENAME TO furniture_configuration_temp",
                                    "CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,assembly_theme_id INTEGER,variant_id INTEGER,param_count INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )",
                                    "INSERT INTO furniture_configuration(_id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,assembly_theme_id,variant_id,param_count,param_depth,param_height,param_width) SELECT _id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,null,variant_id,param_count,param_depth,param_height,param_width FROM furniture_configuration_temp",
                                    "DROP TABLE furniture_configuration_temp"
                            ).execSQL(FurnitureConfigurationIndexes.furnitureIdUniqueIndex)
                        }
                        // Step 29 adds whitepage captures. Their pose columns mirror user_capture,
                        // and they belong to a project through a cascading foreign key.
                        29 -> {
                            //Whitepage captures.
                            getDatabase().execSQL("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,photo TEXT,original_photo TEXT NOT NULL,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                            // Index SQL from WhitepageCaptureIndexes for the new table.
                            getDatabase().execSQL(WhitepageCaptureIndexes.whitepageProjectSortIndex)

                            // In this version the mask table's capture_id foreign key names
                            // user_capture (_id). Step 30 rebuilds it to name whitepage_capture.
                            getDatabase().execSQL("CREATE TABLE whitepage_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES user_capture (_id) ON DELETE CASCADE )")
                            // Index SQL for the mask table, taken from
                            // WhitepageCaptureMaskIndexes.
                            getDatabase().execSQL(WhitepageCaptureMaskIndexes.captureMaskSortIndex)
                        }
                        // Step 30 gives both capture tables focal_length and sensor_size, null on
                        // migrated rows, and adds detected_page to whitepage_capture. Each rebuild
                        // renames, drops the old index so its name can be reused, creates,
                        // indexes, copies and drops.
                        30 -> {
                            //focal length and sensor size for user captures
                            getDatabase().execSQL("ALTER TABLE user_capture RENAME TO TempUserCapture")
                            // Must run before CREATE INDEX for the new table, since the renamed
                            // table still holds an index of this name.
                            getDatabase().execSQL("DROP INDEX IF EXISTS user_capture_project_id_idx")
                            // New column order puts original_photo before photo. The INSERT below
                            // names its columns explicitly, so the order of columns in the table
                            // does not need to match the old one.
                            getDatabase().execSQL("CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,focal_length REAL,sensor_size REAL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                            // The helper gets the index SQL for the new user_capture, then the
                            // copy that fills focal_length and sensor_size with null, then the
                            // DROP of the temp table.
                            ResourceHelper.chainFileAndPaths(
                                    getDatabase(), UserCaptureIndexes.userCaptureProjectSortIndex, this,
                                    "INSERT INTO user_capture(_id,created_at,project_id,original_photo,photo,fov,focal_length,sensor_size,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z) SELECT _id,created_at,project_id,original_photo,photo,fov,null,null,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z FROM TempUserCapture",
                                    "DROP TABLE TempUserCapture"
                            )

                            //focal length and sensor size for whitepage captures
                            getDatabase().execSQL("ALTER TABLE whitepage_capture RENAME TO TempWhitePageCapture")
                            // Same index-name clash as for user_capture; the old whitepage index
                            // is dropped before the new table is indexed.
                            getDatabase().execSQL("DROP INDEX IF EXISTS whitepage_capture_project_id_idx")
                            // detected_page is NOT NULL, so the copy below must supply a value for
                            // rows that predate it.
                            getDatabase().execSQL("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,focal_length REAL,sensor_size REAL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,detected_page TEXT NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                            // Copies whitepage captures with null focal data and a constant
                            // detected_page text, then drops the temp table.
                            ResourceHelper.chainFileAndPaths(
                                    getDatabase(), WhitepageCaptureIndexes.whitepageProjectLookupIndex, this,
                                    "INSERT INTO whitepage_capture(_id,created_at,project_id,original_photo,photo,fov,focal_length,sensor_size,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,detected_page) SELECT _id,created_at,project_id,original_photo,photo,fov,null,null,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,\"\" FROM TempWhitePageCapture",
                                    "DROP TABLE TempWhitePageCapture"
                            )

                            //focal length and sensor size for whitepage mask captures
                            getDatabase().execSQL("ALTER TABLE whitepage_capture_mask RENAME TO TempWhitePageCaptureMask")
                            getDatabase().execSQL("DROP INDEX IF EXISTS whitepage_capture_mask_capture_id_idx")
                            // The recreated mask table references whitepage_capture (_id) with ON
                            // DELETE CASCADE, so deleting a whitepage capture deletes its masks.
                            getDatabase().execSQL("CREATE TABLE whitepage_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES whitepage_capture (_id) ON DELETE CASCADE )")
                            // Here the index is created before the rows are copied, unlike the
                            // capture tables above. Either order leaves the same final schema.
                            getDatabase().execSQL(WhitepageCaptureMaskIndexes.captureMaskLookupIndex)
                            // Masks keep their _id and capture_id, so they stay attached to the
                            // whitepage captures copied above, which also kept their ids.
                            getDatabase().execSQL("INSERT INTO whitepage_capture_mask(_id,capture_id,mask_file,mask_vector) SELECT _id,capture_id,mask_file,mask_vector FROM TempWhitePageCaptureMask")
                            // Dropped after the copy so no mask rows are lost.
                            getDatabase().execSQL("DROP TABLE TempWhitePageCaptureMask")
                        }
                        // Step 31 splits focal length and sensor size into x and y columns. Both
                        // halves are copied from the single old value, so a capture with
                        // focal_length 4.2 gets focal_length_x and focal_length_y of 4.2. Null
                        // stays null in both.
                        31 -> {
                            //focal x,y and sensor size x,y for user captures
                            getDatabase().execSQL("ALTER TABLE user_capture RENAME TO TempUserCapture")
                            // Drops the index name before it is reused by the new user_capture
                            // table.
                            getDatabase().execSQL("DROP INDEX IF EXISTS user_capture_project_id_idx")
                            // The table keeps every pose column; only the four focal and sensor
                            // columns replace the two from step 30.
                            getDatabase().execSQL("CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,focal_length_x REAL,focal_length_y REAL,sensor_size_x REAL,sensor_size_y REAL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                            // Index SQL from UserCaptureIndexes, then the copy duplicating each
                            // focal and sensor value into both axes, then the temp DROP.
                            ResourceHelper.chainFileAndPaths(
                                    getDatabase(), UserCaptureIndexes.userCaptureProjectUniqueIndex, this,
                                    "INSERT INTO user_capture(_id,created_at,project_id,original_photo,photo,fov,focal_length_x,focal_length_y,sensor_size_x,sensor_size_y,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z) SELECT _id,created_at,project_id,original_photo,photo,fov,focal_length,focal_length,sensor_size,sensor_size,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z FROM TempUserCapture",
                                    "DROP TABLE TempUserCapture"
                            )

                            //focal x,y and sensor size x,y for whitepage captures
                            getDatabase().execSQL("ALTER TABLE whitepage_capture RENAME TO TempWhitePageCapture")
                            // Same drop-before-reuse of the whitepage index name.
                            getDatabase().execSQL("DROP INDEX IF EXISTS whitepage_capture_project_id_idx")
                            // Besides the x and y split, whitepage captures gain three gravity and
                            // three gyroscope columns, all nullable.
                            getDatabase().execSQL("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,focal_length_x REAL,focal_length_y REAL,sensor_size_x REAL,sensor_size_y REAL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,detected_page TEXT NOT NULL,gravity_x REAL,gravity_y REAL,gravity_z REAL,gyroscope_x REAL,gyroscope_y REAL,gyroscope_z REAL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                            // Copies whitepage rows with the axis values duplicated as for user
                            // captures, and with all six gravity and gyroscope columns null.
                            ResourceHelper.chainFileAndPaths(
                                    getDatabase(), WhitepageCaptureIndexes.whitepageProjectUniqueIndex, this,
                                    "INSERT INTO whitepage_capture(_id,created_at,project_id,original_photo,photo,fov,focal_length_x,focal_length_y,sensor_size_x,sensor_size_y,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,detected_page,gravity_x,gravity_y,gravity_z,gyroscope_x,gyroscope_y,gyroscope_z) SELECT _id,created_at,project_id,original_photo,photo,fov,focal_length,focal_length,sensor_size,sensor_size,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,\"\",null,null,null,null,null,null FROM TempWhitePageCapture",
                                    "DROP TABLE TempWhitePageCapture"
                            )
                        }
                        // Step 32 removes the focal and sensor columns from user_capture, and
                        // their values are not copied anywhere. It then adds cam_max_resolution_x
                        // and cam_max_resolution_y to whitepage_capture.
                        32 -> {
                            //no more focal length and sensor size for user captures
                            getDatabase().execSQL("ALTER TABLE user_capture RENAME TO TempUserCapture")
                            // The old index name is dropped before the rebuilt table reuses it.
                            getDatabase().execSQL("DROP INDEX IF EXISTS user_capture_project_id_idx")
                            // The schema returns to the step 29 shape for user captures, without
                            // any focal or sensor columns.
                            getDatabase().execSQL("CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                            // The SELECT lists only the surviving columns, so the focal and sensor
                            // data stays in TempUserCapture and disappears with the DROP.
                            ResourceHelper.chainFileAndPaths(
                                    getDatabase(), UserCaptureIndexes.userCaptureProjectCreateIndex, this,
                                    "INSERT INTO user_capture(_id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z) SELECT _id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z FROM TempUserCapture",
                                    "DROP TABLE TempUserCapture"
                            )

                            //Add of cam_max_resolution_x, cam_max_resolution_y to whitepage captures
                            getDatabase().execSQL("ALTER TABLE whitepage_capture RENAME TO TempWhitePageCapture")
                            // Drops the whitepage index name before the rebuild.
                            getDatabase().execSQL("DROP INDEX IF EXISTS whitepage_capture_project_id_idx")
                            // Both resolution columns are NOT NULL integers; all earlier whitepage
                            // columns are kept.
                            getDatabase().execSQL("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,detected_page TEXT NOT NULL,cam_max_resolution_x INTEGER NOT NULL,cam_max_resolution_y INTEGER NOT NULL,focal_length_x REAL,focal_length_y REAL,sensor_size_x REAL,sensor_size_y REAL,gravity_x REAL,gravity_y REAL,gravity_z REAL,gyroscope_x REAL,gyroscope_y REAL,gyroscope_z REAL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                            // Existing rows get 0 for both resolution columns. detected_page and
                            // the sensor, gravity and gyroscope values are copied unchanged.
                            ResourceHelper.chainFileAndPaths(
                                    getDatabase(), WhitepageCaptureIndexes.whitepageProjectCreateIndex, this,
                                    "INSERT INTO whitepage_capture(_id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,detected_page,cam_max_resolution_x,cam_max_resolution_y,focal_length_x,focal_length_y,sensor_size_x,sensor_size_y,gravity_x,gravity_y,gravity_z,gyroscope_x,gyroscope_y,gyroscope_z) SELECT _id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,detected_page,0,0,focal_length_x,focal_length_y,sensor_size_x,sensor_size_y,gravity_x,gravity_y,gravity_z,gyroscope_x,gyroscope_y,gyroscope_z FROM TempWhitePageCapture",
                                    "DROP TABLE TempWhitePageCapture"
                            )
                        }
                        // Step 33 gives accessories a relative position and rotation, all NOT
                        // NULL. Migrated rows get position (0, 0, 0) and rotation_x..rotation_w of
                        // (0, 0, 0, 1), which as an x, y, z, w quaternion is the identity
                        // rotation, so existing accessories keep no offset from their placement.
                        33 -> {
                            //Add of relative transformation for accessories
                            ResourceHelper.chainFourPaths(
                                    this,
                                    "ALTER TABLE furniture_configuration_accessory RENAME TO furniture_configuration_accessory_temp",
                                    "CREATE TABLE furniture_configuration_accessory (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,accessory_id INTEGER,parent_id INTEGER,location_id INTEGER,location_internal_id TEXT,location_internal_id_suffix TEXT,level INTEGER,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )",
                                    "INSERT INTO furniture_configuration_accessory(_id,relationship_id,configuration_id,accessory_id,parent_id,location_id,location_internal_id,location_internal_id_suffix,level,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w) SELECT _id,relationship_id,configuration_id,accessory_id,parent_id,location_id,location_internal_id,location_internal_id_suffix,level,0,0,0,0,0,0,1 FROM furniture_configuration_accessory_temp",
                                    "DROP TABLE furniture_configuration_accessory_temp"
                            ).execSQL(FurnitureAccessoryIndexes.configurationIdUniqueIndex)
                        }
                        // Step 34 adds a nullable lines text column to both capture tables, null
                        // on every migrated row.
                        34 -> {
                            //Add storing of lines for user captures
                            getDatabase().execSQL("ALTER TABLE user_capture RENAME TO TempUserCapture")
                            // Drops the index name so the new user_capture can use it.
                            getDatabase().execSQL("DROP INDEX IF EXISTS user_capture_project_id_idx")
                            // lines sits after the last original_* column; no other column
                            // changes.
                            getDatabase().execSQL("CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,lines TEXT, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                            // Index SQL from UserCaptureIndexes, then a copy that fills lines with
                            // null, then the temp DROP.
                            ResourceHelper.chainFileAndPaths(
                                    getDatabase(), UserCaptureIndexes.userCaptureProjectLookupIndex, this,
                                    "INSERT INTO user_capture(_id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,lines) SELECT _id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,null FROM TempUserCapture",
                                    "DROP TABLE TempUserCapture"
                            )

                            //Add storing of lines for whitepage captures
                            getDatabase().execSQL("ALTER TABLE whitepage_capture RENAME TO TempWhitePageCapture")
                            // Drops the whitepage index name before the rebuild.
                            getDatabase().execSQL("DROP INDEX IF EXISTS whitepage_capture_project_id_idx")
                            // Whitepage captures keep every column from step 32 and gain lines
                            // before detected_page.
                            getDatabase().execSQL("CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,lines TEXT,detected_page TEXT NOT NULL,cam_max_resolution_x INTEGER NOT NULL,cam_max_resolution_y INTEGER NOT NULL,focal_length_x REAL,focal_length_y REAL,sensor_size_x REAL,sensor_size_y REAL,gravity_x REAL,gravity_y REAL,gravity_z REAL,gyroscope_x REAL,gyroscope_y REAL,gyroscope_z REAL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )")
                            // Copies every whitepage field, with lines null, then drops the temp
                            // table.
                            ResourceHelper.chainFileAndPaths(
                                    getDatabase(), WhitepageCaptureIndexes.whitepageProjectDropIndex, this,
                                    "INSERT INTO whitepage_capture(_id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,lines,detected_page,cam_max_resolution_x,cam_max_resolution_y,focal_length_x,focal_length_y,sensor_size_x,sensor_size_y,gravity_x,gravity_y,gravity_z,gyroscope_x,gyroscope_y,gyroscope_z) SELECT _id,created_at,project_id,original_photo,photo,fov,position_x,position_y,position_z,direction_x,direction_y,direction_z,up_x,up_y,up_z,original_position_x,original_position_y,original_position_z,original_direction_x,original_direction_y,original_direction_z,original_up_x,original_up_y,original_up_z,null,detected_page,cam_max_resolution_x,cam_max_resolution_y,focal_length_x,focal_length_y,sensor_size_x,sensor_size_y,gravity_x,gravity_y,gravity_z,gyroscope_x,gyroscope_y,gyroscope_z FROM TempWhitePageCapture",
                                    "DROP TABLE TempWhitePageCapture"
                            )
                        }
                        // Step 35 adds param_type and param_door_width, both null on copy. After
                        // the copy, the UPDATE labels rows that have a width with
                        // 'optimum_classic'. A configuration with param_width 60 gets that type,
                        // and one with a null width keeps param_type null. The temp table is
                        // dropped last, after the UPDATE.
                        35 -> {
                            //Add of param_type and param_door_width to the FurnitureConfiguration
                            ResourceHelper.chainFourPaths(
                                    this,
                                    "ALTER TABLE furniture_configuration RENAME TO furniture_configuration_temp",
                                    "CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,assembly_theme_id INTEGER,variant_id INTEGER,param_type TEXT,param_count INTEGER,param_door_width INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )",
                                    "INSERT INTO furniture_configuration(_id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,assembly_theme_id,variant_id,param_type,param_count,param_door_width,param_depth,param_height,param_width) SELECT _id,furniture_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,assembly_theme_id,variant_id,null,param_count,null,param_depth,param_height,param_width FROM furniture_configuration_temp",
                                    "UPDATE furniture_configuration SET param_type = 'optimum_classic' WHERE furniture_configuration.param_width IS NOT NULL"
                            ).execSQL("DROP TABLE furniture_configuration_temp")
                        }
                        // Step 36 adds is_hidden_main_project to project, set to 0 for every
                        // existing project.
                        36 -> {
                            //Add of hidden main project flag.
                            getDatabase().execSQL("ALTER TABLE project RENAME TO project_temp")
                            // The column list repeats name, project_photo and is_visible from
                            // steps 19 and 21. Dropping one here would lose its data in the copy.
                            getDatabase().execSQL("CREATE TABLE project (_id INTEGER PRIMARY KEY,name TEXT,updated_at DATETIME NOT NULL,environment_type TEXT,project_photo TEXT,is_visible BOOLEAN,is_hidden_main_project BOOLEAN )")
                            // Ids are copied, so cart.linked_project, captures and other
                            // project_id references still point at the same projects.
                            getDatabase().execSQL("INSERT INTO project(_id,name,updated_at,environment_type,project_photo,is_visible,is_hidden_main_project) SELECT _id,name,updated_at,environment_type,project_photo,is_visible,0 FROM project_temp")
                            // Dropping project_temp also drops any triggers attached to it,
                            // including the project delete cleanup.
                            getDatabase().execSQL("DROP TABLE project_temp")
                            // The tag links' cleanup went with the renamed table: it is made again.
                            getDatabase().execSQL(ProjectDeleteTrigger.projectDeleteCleanupTrigger)
                        }
                        // predefined_project_origin_id starts as null; the other columns are
                        // carried over from the old table.
                        38 -> {
                            //Add of predefined_project_origin_id
                            ResourceHelper.chainFourPaths(
                                    this,
                                    "ALTER TABLE furniture_configuration RENAME TO furniture_configuration_temp",
                                    "CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,predefined_project_origin_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,assembly_theme_id INTEGER,variant_id INTEGER,param_type TEXT,param_count INTEGER,param_door_width INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )",
                                    "INSERT INTO furniture_configuration(_id,furniture_id,predefined_project_origin_id,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,assembly_theme_id,variant_id,param_type,param_count,param_door_width,param_depth,param_height,param_width) SELECT _id,furniture_id,null,created_at,position_x,position_y,position_z,rotation_x,rotation_y,rotation_z,rotation_w,theme_id,assembly_theme_id,variant_id,param_type,param_count,param_door_width,param_depth,param_height,param_width FROM furniture_configuration_temp",
                                    "DROP TABLE furniture_configuration_temp"
                            ).execSQL(FurnitureConfigurationIndexes.furnitureIdCreateIndex)
                        }
                        // Step 39 adds rotation_offset to shades, null on every migrated row.
                        // Every other column, including material_ids from step 24, is copied
                        // unchanged.
                        39 -> {
                            //Add of rotation_offset to the furniture shades.
                            ResourceHelper.chainFourPaths(
                                    this,
                                    "ALTER TABLE furniture_configuration_shade RENAME TO furniture_configuration_shade_temp",
                                    "CREATE TABLE furniture_configuration_shade (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,shade_id INTEGER,zone_id INTEGER,material_ids TEXT,parent_id INTEGER,opaque INTEGER,rotated INTEGER,rotation_offset INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )",
                                    "INSERT INTO furniture_configuration_shade(_id,relationship_id,configuration_id,shade_id,zone_id,material_ids,parent_id,opaque,rotated,rotation_offset) SELECT _id,relationship_id,configuration_id,shade_id,zone_id,material_ids,parent_id,opaque,rotated,null FROM furniture_configuration_shade_temp",
                                    "DROP TABLE furniture_configuration_shade_temp"
                            ).execSQL(FurnitureShadeIndexes.shadeConfigurationIdLookupIndex)
                        }
                        // Step 40 only adds the preferences table; its SQL is held in
                        // PreferencesSchema.
                        40 -> {
                            // This runs once, when an upgrade passes version 40. Fresh databases
                            // get their tables from onCreate instead.
                            getDatabase().execSQL(PreferencesSchema.preferencesTableSqlUnique)
                        }
                    }
                }
            }
            // Reached after every step from from + 1 to to has run, including when the range is
            // empty.
            return false
        }
    }

    /**
     * Returns the PREFERENCES storage cast to PreferenceStore. The cast holds because that enum
     * constant's creator builds a PreferencesTable.
     */
    override fun preferences(): PreferenceStore {
        return storageOf(StorageType.PREFERENCES) as PreferencesTable
    }

    /**
     * TAGS builds a LocalTagRepository, which is what the cast expects.
     */
    override fun tags(): TagStore {
        return storageOf(StorageType.TAGS) as LocalTagRepository
    }

    /**
     * The CONFIGURATION creator builds a ConfigurationTable, so this cast matches too.
     */
    override fun configuration(): ConfigurationStore {
        return storageOf(StorageType.CONFIGURATION) as ConfigurationTable
    }

    /**
     * Returns the cached PROJECTS storage, built by its creator as a ProjectRepository.
     */
    override fun projects(): ProjectStore {
        return storageOf(StorageType.PROJECTS) as ProjectRepository
    }

    /**
     * ENVIRONMENTS is exposed as the capture store; its creator builds an EnvironmentsTable.
     */
    override fun environments(): CaptureStore {
        return storageOf(StorageType.ENVIRONMENTS) as EnvironmentsTable
    }

    /**
     * One cached storage per type, filled only by storageOf. BOOKMARKS and CART are reachable only
     * through storageOf, since no accessor above returns them.
     */
    private val storages: MutableMap<StorageType, Table> = HashMap()

    // Creates the storage of the given type on first use and caches it.
    fun storageOf(type: StorageType): Table {
        // A missing key yields null, which is the first-use signal.
        var st = storages[type]
        // No lock is taken here, so two first calls that overlap could each run the creator.
        if (st == null) {
            // The creator gets this database, so every storage is tied to the instance that caches
            // it.
            st = type.creator.invoke(this)
            // Stored before returning, so later calls and the onCreate and isInRange loops reuse
            // the same object.
            storages[type] = st
        }
        // Never null: either the cached value or the one just created.
        return st
    }

    /**
     * Each constant carries a factory from the database to its Table. Declaration order drives
     * onCreate and the drop loop, and a new constant is picked up by both loops automatically.
     */
    enum class StorageType(val creator: (StorageDatabase) -> Table) {
        /**
         * Built with null where some other storages pass a DataType.
         */
        BOOKMARKS({ BookmarksTable(it, null) }),
        /**
         * Also built with null as its second argument, like BOOKMARKS.
         */
        CART({ CartTable(it, null) }),
        /**
         * Passes DataType.CONFIGURATIONS; configuration() casts the result to ConfigurationTable.
         */
        CONFIGURATION({ ConfigurationTable(it, DataType.CONFIGURATIONS) }),
        /**
         * Passes DataType.ENVIRONMENTS; environments() depends on this being an EnvironmentsTable.
         */
        ENVIRONMENTS({ EnvironmentsTable(it, DataType.ENVIRONMENTS) }),
        /**
         * Passes null; tags() expects a LocalTagRepository.
         */
        TAGS({ LocalTagRepository(it, null) }),
        /**
         * Passes DataType.PREFERENCES; preferences() expects a PreferencesTable.
         */
        PREFERENCES({ PreferencesTable(it, DataType.PREFERENCES) }),
        /**
         * Last in declaration order, so its tables are created and dropped after all the others.
         */
        PROJECTS({ ProjectRepository(it, DataType.PROJECTS) })
    }
}
