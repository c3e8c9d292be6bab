/*
 * Stores each project's environment data in SQLite tables: one 3D room configuration link, server
 * capture links, and user and white page captures, each capture kind with its own mask table.
 * Every capture method picks its table through tableOf, so the same code serves both capture
 * kinds. The white page table only adds trailing columns, which valuesOf writes and queryCaptures
 * reads after the shared ones. Captures are written by findCaptureIds (insert or rewrite), then
 * patched by saveCapture and saveMask. Deletions rely on the ON DELETE CASCADE clauses declared in
 * createTables to take a project's or a capture's dependent rows along.
 */
package app.cart.store

import app.configuration.bridge.DateFormats
import app.core.sql.schema.UserCaptureIndexes
import app.core.sql.schema.WhitepageCaptureIndexes
import app.core.sql.schema.WhitepageCaptureMaskIndexes
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.configuration.accessory.lines.LinesSaveService
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.QueryBuilder.ComparisonOperator.EQUAL
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.storage.repo.CaptureStore
import app.text.util.Pair2
import app.text.util.model.DrawingResults
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture

/**
 * Database operator working on the environment DB tables of the projects: the 3D room
 * configuration, the server capture link, and the user and white page captures with their masks.
 */
class EnvironmentsTable(store: StorageDatabase, dataType: DataType?) :
    Table(store, dataType), CaptureStore {

    /**
     * Each capture table is created before the mask table whose foreign key names it.
     */
    override fun createTables() {
        database.execSQL(
            "CREATE TABLE environment_room_3D (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,configuration_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )"
        )
        // Deleting a room row, directly or through the project's cascade, also deletes the
        // furniture_configuration row it pointed to, so a project's room configuration does not
        // outlive its link.
        database.execSQL(
            "CREATE TRIGGER IF NOT EXISTS room_environment_cleanup AFTER DELETE ON environment_room_3D BEGIN DELETE FROM furniture_configuration WHERE _id = old.configuration_id; END;"
        )
        // There is no UNIQUE on project_id, so a project can hold several server capture links,
        // each added by insertCaptureIds.
        database.execSQL(
            "CREATE TABLE precomputed_capture (_id INTEGER PRIMARY KEY,project_id INTEGER NOT NULL,precomputed_capture_id INTEGER NOT NULL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )"
        )
        // This table has 25 columns. Their order is the order of queryCaptures' column types, so a
        // new column must be added there and in valuesOf too.
        database.execSQL(
            "CREATE TABLE user_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,lines TEXT, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )"
        )
        database.execSQL(UserCaptureIndexes.userCaptureProjectIndex)
        // capture_id is not UNIQUE; only saveMask keeps one mask row per capture.
        database.execSQL(
            "CREATE TABLE user_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES user_capture (_id) ON DELETE CASCADE )"
        )
        // Serves the capture_id lookups of saveMask and loadMask.
        database.execSQL("CREATE INDEX user_capture_mask_capture_id_idx ON user_capture_mask(capture_id ASC)")
        // The first 25 columns are the same as user_capture's. Then come 13 white page columns:
        // detected_page, two resolution ints and ten nullable floats, 38 columns in all.
        database.execSQL(
            "CREATE TABLE whitepage_capture (_id INTEGER PRIMARY KEY,created_at DATETIME NOT NULL,project_id INTEGER NOT NULL,original_photo TEXT NOT NULL,photo TEXT,fov REAL NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,direction_x REAL NOT NULL,direction_y REAL NOT NULL,direction_z REAL NOT NULL,up_x REAL NOT NULL,up_y REAL NOT NULL,up_z REAL NOT NULL,original_position_x REAL NOT NULL,original_position_y REAL NOT NULL,original_position_z REAL NOT NULL,original_direction_x REAL NOT NULL,original_direction_y REAL NOT NULL,original_direction_z REAL NOT NULL,original_up_x REAL NOT NULL,original_up_y REAL NOT NULL,original_up_z REAL NOT NULL,lines TEXT,detected_page TEXT NOT NULL,cam_max_resolution_x INTEGER NOT NULL,cam_max_resolution_y INTEGER NOT NULL,focal_length_x REAL,focal_length_y REAL,sensor_size_x REAL,sensor_size_y REAL,gravity_x REAL,gravity_y REAL,gravity_z REAL,gyroscope_x REAL,gyroscope_y REAL,gyroscope_z REAL, FOREIGN KEY (project_id) REFERENCES project (_id) ON DELETE CASCADE )"
        )
        database.execSQL(WhitepageCaptureIndexes.whitepageProjectIndex)
        database.execSQL(
            "CREATE TABLE whitepage_capture_mask (_id INTEGER PRIMARY KEY,capture_id INTEGER NOT NULL,mask_file TEXT NOT NULL,mask_vector TEXT NOT NULL, FOREIGN KEY (capture_id) REFERENCES whitepage_capture (_id) ON DELETE CASCADE )"
        )
        database.execSQL(WhitepageCaptureMaskIndexes.captureMaskIndex)
    }

    /**
     * Child tables are dropped before the tables their foreign keys name; dropping
     * environment_room_3D also drops its cleanup trigger.
     */
    override fun dropTables() {
        database.execSQL("DROP TABLE IF EXISTS whitepage_capture_mask")
        database.execSQL("DROP TABLE IF EXISTS whitepage_capture")
        database.execSQL("DROP TABLE IF EXISTS user_capture_mask")
        database.execSQL("DROP TABLE IF EXISTS user_capture")
        database.execSQL("DROP TABLE IF EXISTS precomputed_capture")
        database.execSQL("DROP TABLE IF EXISTS environment_room_3D")
    }

    /**
     * The room configuration id of project [id], one LONG column.
     */
    override fun loadCapture(id: Long): DbCursor =
        database.queryRows(
            QueryBuilder(60).apply {
                selectColumns("environment_room_3D", false, "configuration_id")
                fromTables("environment_room_3D")
                // Bound to id.toString(). updateCaptureIds deletes a project's previous row before
                // inserting, so this cursor usually holds one row at most.
                addCondition("environment_room_3D", "project_id", EQUAL, "?")
            }.toString(),
            arrayOf(id.toString()),
            ColumnType.LONG
        )

    /**
     * The server capture id linked to project [id], one LONG column.
     */
    override fun observeCapture(id: Long): DbCursor =
        database.queryRows(
            QueryBuilder(60).apply {
                selectColumns("precomputed_capture", false, "precomputed_capture_id")
                fromTables("precomputed_capture")
                // Can yield several rows, one per link inserted for the project.
                addCondition("precomputed_capture", "project_id", EQUAL, "?")
            }.toString(),
            arrayOf(id.toString()),
            ColumnType.LONG
        )

    /**
     * One ? is generated per id and bound in order. For ids [4, 9] the filter matches _id 4 or 9;
     * an id with no stored row just adds no row.
     */
    override fun loadCapturesByIds(type: BaseCapture.CaptureType, ids: List<Long>): DbCursor =
        queryCaptures(type, ids.map { it.toString() }) { whereInArgs(tableOf(type), "_id", ids.size) }

    /**
     * Every column of the captures of [type] of project [configurationId], in table order.
     */
    override fun getCaptureByType(type: BaseCapture.CaptureType, configurationId: Long): DbCursor =
        queryCaptures(type, listOf(configurationId.toString())) { addCondition(tableOf(type), "project_id", EQUAL, "?") }

    /**
     * Rewrites the photo and the lines of a stored capture; [LinesSaveService.SavingMode.VERTICALITY]
     * also writes the corrected camera pose.
     */
    override fun saveCapture(capture: BaseCapture, vararg lines: LinesSaveService.SavingMode) {
        // Only photo and lines are always rewritten; created_at, project_id and the original
        // values stay as stored.
        val values = ContentValueMaps().apply {
            putString("photo", capture.photo)
            putString("lines", capture.lines())
            // VERTICALITY also writes fov and the current pose, but never the original_* pose,
            // which keeps the values from insertion.
            if (LinesSaveService.SavingMode.VERTICALITY in lines) {
                putFloat("fov", capture.fov)
                putFloat("position_x", capture.cameraPosition.x)
                putFloat("position_y", capture.cameraPosition.y)
                putFloat("position_z", capture.cameraPosition.z)
                putFloat("direction_x", capture.cameraDirection.x)
                putFloat("direction_y", capture.cameraDirection.y)
                putFloat("direction_z", capture.cameraDirection.z)
                putFloat("up_x", capture.cameraUp.x)
                putFloat("up_y", capture.cameraUp.y)
                putFloat("up_z", capture.cameraUp.z)
            }
        }
        val table = tableOf(capture.type())
        // Matches by _id only, so a capture whose id is not stored, such as -1, updates no row.
        database.updateRows(listOf(TableBatch(table, listOf(values))), "_id=?", arrayOf(capture.id.toString()))
    }

    /**
     * Its masks go with it through the foreign key.
     */
    override fun deleteCapture(capture: BaseCapture) {
        // Same as removeCapture with the capture's own type and id.
        removeCapture(capture.type(), capture.id)
    }

    /**
     * The ids of the captures of [type] of project [configurationId], one LONG column.
     */
    override fun observeCaptureByType(type: BaseCapture.CaptureType, configurationId: Long): DbCursor =
        database.queryRows(
            QueryBuilder(60).apply {
                selectColumns(tableOf(type), false, "_id")
                fromTables(tableOf(type))
                addCondition(tableOf(type), "project_id", EQUAL, "?")
            }.toString(),
            arrayOf(configurationId.toString()),
            ColumnType.LONG
        )

    /**
     * Deletes by primary key; an id with no row deletes nothing.
     */
    override fun removeCapture(type: BaseCapture.CaptureType, id: Long) {
        database.deleteRows(tableOf(type), "_id=?", arrayOf(id.toString()))
    }

    /**
     * A capture never stored (id -1) is inserted for project [parentId] and gets its new id;
     * a stored one is rewritten in place.
     */
    override fun findCaptureIds(type: BaseCapture.CaptureType, captures: Set<BaseCapture>, parentId: Long): List<Long> {
        // Each capture adds exactly one id, in the set's iteration order.
        val ids = ArrayList<Long>(captures.size)
        val table = tableOf(type)
        runInTransaction {
            for (capture in captures) {
                val values = valuesOf(capture, parentId)
                // Any negative id counts as not yet stored.
                if (capture.id < 0) {
                    // The new row id is written back into the capture, so a second call rewrites
                    // this row instead of inserting a duplicate.
                    capture.id = database.insertRow(table, values)
                } else {
                    // The rewrite also sets project_id to parentId, so a stored capture passed
                    // with another parent moves to that project.
                    database.updateRows(listOf(TableBatch(table, listOf(values))), "_id=?", arrayOf(capture.id.toString()))
                }
                // For a set holding one new capture and one stored capture with id 7, the result
                // is [new id, 7] in the set's order.
                ids.add(capture.id)
            }
        }
        return ids
    }

    /**
     * The ids of [captures] that are stored in the table of [type].
     */
    override fun findAllCaptureIds(type: BaseCapture.CaptureType, captures: Set<BaseCapture>): List<Long> {
        val ids = ArrayList<Long>(captures.size)
        database.queryRows(
            QueryBuilder(60).apply {
                selectColumns(tableOf(type), false, "_id")
                fromTables(tableOf(type))
                // One ? per capture. Ids not found are left out, so the result can be shorter than
                // captures, and its order follows the query, not the set.
                whereInArgs(tableOf(type), "_id", captures.size)
            }.toString(),
            captures.map { it.id.toString() }.toTypedArray(),
            ColumnType.LONG
        ).use { cursor ->
            while (cursor.moveToNext()) ids.add(cursor.getLongOrZero(0))
        }
        return ids
    }

    /**
     * Adds one row per pair, with first as the project id and second as the server capture id, in
     * one batch. Existing links are not replaced, so repeating a pair adds another row.
     */
    override fun insertCaptureIds(ids: List<Pair2<Long, Long>>): List<Long> =
        database.insertRows(
            listOf(
                TableBatch(
                    "precomputed_capture",
                    ids.map { pair ->
                        ContentValueMaps().apply {
                            putLong("project_id", pair.first)
                            putLong("precomputed_capture_id", pair.second)
                        }
                    }
                )
            )
        )

    override fun clearCaptures(type: BaseCapture.CaptureType, configurationId: Long) {
        // Deletes every capture of the type for the project; their mask rows go through the mask
        // table's ON DELETE CASCADE.
        database.deleteRows(tableOf(type), "project_id=?", arrayOf(configurationId.toString()))
    }

    /**
     * The photo files of the captures of [type] of project [configurationId]: photo then
     * original_photo, as FILE columns (null when the file is gone).
     */
    override fun loadCaptureByType(type: BaseCapture.CaptureType, configurationId: Long): DbCursor =
        database.queryRows(
            QueryBuilder(60).apply {
                // photo is nullable in the schema, so the first column is also null for a capture
                // whose photo was never set.
                selectColumns(tableOf(type), false, "photo", "original_photo")
                fromTables(tableOf(type))
                addCondition(tableOf(type), "project_id", EQUAL, "?")
            }.toString(),
            arrayOf(configurationId.toString()),
            ColumnType.FILE,
            ColumnType.FILE
        )

    /**
     * Sets the 3D room configuration of each project (project id, configuration id), replacing
     * the previous one.
     */
    override fun updateCaptureIds(ids: List<Pair2<Long, Long>>) {
        // The deletes run before the batch insert so each listed project ends up with only the new
        // row. Each delete fires room_environment_cleanup, which removes the previous
        // furniture_configuration row.
        runInTransaction {
            for (pair in ids) {
                database.deleteRows("environment_room_3D", "project_id=?", arrayOf(pair.first.toString()))
            }
            database.insertRows(
                listOf(
                    TableBatch(
                        "environment_room_3D",
                        ids.map { pair ->
                            ContentValueMaps().apply {
                                // first is the project id, second the configuration id.
                                putLong("project_id", pair.first)
                                putLong("configuration_id", pair.second)
                            }
                        }
                    )
                )
            )
        }
    }

    /**
     * The capture's mask row (mask_file, mask_vector) is replaced by the one of [results].
     */
    override fun saveMask(capture: BaseCapture, results: DrawingResults) {
        // USER gives "user_capture_mask" and WHITEPAGE gives "whitepage_capture_mask".
        val table = tableOf(capture.type()) + "_mask"
        runInTransaction {
            // Deleting first keeps at most one mask row per capture.
            database.deleteRows(table, "capture_id=?", arrayOf(capture.id.toString()))
            database.insertRow(table, ContentValueMaps().apply {
                putLong("capture_id", capture.id)
                putString("mask_file", results.maskPath)
                putString("mask_vector", results.maskAsString)
            })
        }
        // The in-memory mask is set only after the transaction block returns, so a write that
        // throws leaves the capture's mask untouched.
        capture.setMask(BaseCapture.Mask(results.maskPath, results.maskAsString))
    }

    /**
     * Only the first mask row is read. With no row, the capture keeps the mask it already had.
     */
    override fun loadMask(capture: BaseCapture) {
        val table = tableOf(capture.type()) + "_mask"
        database.queryRows(
            QueryBuilder(60).apply {
                selectColumns(table, false, "mask_file", "mask_vector")
                fromTables(table)
                addCondition(table, "capture_id", EQUAL, "?")
            }.toString(),
            arrayOf(capture.id.toString()),
            ColumnType.STRING,
            ColumnType.STRING
        ).use { cursor ->
            if (cursor.moveToNext()) capture.setMask(BaseCapture.Mask(cursor.getString(0), cursor.getString(1)))
        }
    }

    /**
     * The when is exhaustive, so a new CaptureType does not compile until it gets a table here.
     * saveMask and loadMask append "_mask" to this name.
     */
    private fun tableOf(type: BaseCapture.CaptureType): String =
        when (type) {
            BaseCapture.CaptureType.USER -> "user_capture"
            BaseCapture.CaptureType.WHITEPAGE -> "whitepage_capture"
        }

    /**
     * Every column of the table of [type], in table order, filtered by [where] with [args] bound.
     */
    private fun queryCaptures(type: BaseCapture.CaptureType, args: List<String>, where: QueryBuilder.() -> Unit): DbCursor {
        // There is one type per column, in CREATE TABLE order, since every column is selected. For
        // USER that is 25 types: LONG _id, STRING created_at, LONG project_id, two photo STRINGs,
        // 19 FLOATs and STRING lines.
        val types = ArrayList<ColumnType>()
        types.add(ColumnType.LONG)
        types.add(ColumnType.STRING)
        types.add(ColumnType.LONG)
        types.add(ColumnType.STRING)
        types.add(ColumnType.STRING)
        // The 19 floats are fov plus the nine current and the nine original position, direction
        // and up values.
        repeat(19) { types.add(ColumnType.FLOAT) }
        types.add(ColumnType.STRING)
        // WHITEPAGE adds 13 types: detected_page, the two resolution INTs, and ten FLOATs for
        // focal length, sensor size, gravity and gyroscope, 38 in all.
        if (type == BaseCapture.CaptureType.WHITEPAGE) {
            types.add(ColumnType.STRING)
            types.add(ColumnType.INT)
            types.add(ColumnType.INT)
            repeat(10) { types.add(ColumnType.FLOAT) }
        }
        return database.queryRows(
            QueryBuilder(60).apply {
                // No column names are given, so all columns come back; this is why the type list
                // must follow the table's column order.
                selectColumns(tableOf(type), false)
                fromTables(tableOf(type))
                where()
            }.toString(),
            args.toTypedArray(),
            *types.toTypedArray()
        )
    }

    /**
     * Builds a full row for insert or rewrite. _id is never put, so SQLite assigns it on insert
     * through the INTEGER PRIMARY KEY.
     */
    private fun valuesOf(capture: BaseCapture, projectId: Long): ContentValueMaps =
        ContentValueMaps().apply {
            // created_at is stored as the text that DateFormats.formatDbDate returns.
            putString("created_at", DateFormats.formatDbDate(capture.createdAt))
            putLong("project_id", projectId)
            putString("original_photo", capture.originalPhoto)
            putString("photo", capture.photo)
            putFloat("fov", capture.fov)
            putFloat("position_x", capture.cameraPosition.x)
            putFloat("position_y", capture.cameraPosition.y)
            putFloat("position_z", capture.cameraPosition.z)
            putFloat("direction_x", capture.cameraDirection.x)
            putFloat("direction_y", capture.cameraDirection.y)
            putFloat("direction_z", capture.cameraDirection.z)
            putFloat("up_x", capture.cameraUp.x)
            putFloat("up_y", capture.cameraUp.y)
            putFloat("up_z", capture.cameraUp.z)
            putFloat("original_position_x", capture.originalCameraPosition.x)
            putFloat("original_position_y", capture.originalCameraPosition.y)
            putFloat("original_position_z", capture.originalCameraPosition.z)
            putFloat("original_direction_x", capture.originalCameraDirection.x)
            putFloat("original_direction_y", capture.originalCameraDirection.y)
            putFloat("original_direction_z", capture.originalCameraDirection.z)
            putFloat("original_up_x", capture.originalCameraUp.x)
            putFloat("original_up_y", capture.originalCameraUp.y)
            putFloat("original_up_z", capture.originalCameraUp.z)
            putString("lines", capture.lines())
            // The white page columns are written only for WhitePageCapture; a USER row never gets
            // them.
            if (capture is WhitePageCapture) {
                putString("detected_page", capture.detectedPage)
                // The resolution columns are NOT NULL, so a missing resolution is stored as 0. The
                // other sensor columns take null.
                putInteger("cam_max_resolution_x", capture.maxCameraResolution()?.first ?: 0)
                putInteger("cam_max_resolution_y", capture.maxCameraResolution()?.second ?: 0)
                putFloat("focal_length_x", capture.focalLength()?.first)
                putFloat("focal_length_y", capture.focalLength()?.second)
                putFloat("sensor_size_x", capture.sensorSize()?.first)
                putFloat("sensor_size_y", capture.sensorSize()?.second)
                putFloat("gravity_x", capture.gravity?.x)
                putFloat("gravity_y", capture.gravity?.y)
                putFloat("gravity_z", capture.gravity?.z)
                putFloat("gyroscope_x", capture.gyroscope?.x)
                putFloat("gyroscope_y", capture.gyroscope?.y)
                putFloat("gyroscope_z", capture.gyroscope?.z)
            }
        }
}
