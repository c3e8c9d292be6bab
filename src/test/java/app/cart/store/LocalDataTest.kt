/*
 * Tests that projects written to the local database can be read back, and that an old schema
 * survives the upgrade. The first test saves a project with a tag and a user capture, then reads
 * each of them back through ProjectData and the tag repository. The second test closes the app's
 * database and builds a schema-33 file by hand, with one row per table. It reopens the file as the
 * app does at start and checks that the upgrade kept the capture, filled in a new configuration
 * column and kept the tag cleanup on delete.
 */
package app.cart.store

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import app.cache.sqlite.LocalDatabase
import app.configuration.accessory.LocalTagRepository.TagMode
import app.configuration.accessory.ProjectData
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import host.Session
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Projects in local_database.db, with their tags and room photos, on the app logged in. */
@RunWith(RobolectricTestRunner::class)
class LocalDataTest {

    /** The app on this host, logged in with the server's demo user: projects are read against its catalog. */
    @get:Rule
    val session = Session(RuntimeEnvironment.getApplication())

    @Test
    fun aSavedProjectIsReadBackWithItsTagsAndItsRoomPhoto() {
        val layer = DataLayer.instance!!
        val projects = layer[DataLayer.DataType.PROJECTS] as ProjectData
        val project = Project().apply {
            setName("Séjour Martin")
            tags().add(LocalTag("Martin", "customer"))
            environment().setType(EnvironmentType.USER_CAPTURE)
            environment().userCaptures().add(UserCapture().apply { originalPhoto = "room.jpg"; setFov(50f) })
        }
        // The id is read only after saving, so the save must give the project its id.
        projects.saveProject(project, false)

        val read = projects.getProjectById(project.id())!!
        assertEquals("Séjour Martin", read.name())
        // Only tag names are compared; the tag's category is not checked.
        assertEquals(listOf("Martin"), layer.tags().loadTags(listOf(read), TagMode.GET)!!.map { it.name() })
        // Each capture is compared as a pair of photo and field of view, so both must survive the
        // save.
        assertEquals(listOf("room.jpg" to 50f), read.environment().userCaptures().all().map { it.originalPhoto to it.fov })
    }

    @Test
    fun aDatabaseOfSchema33KeepsItsCapturesConfigurationsAndTagCleanupWhenUpgraded() {
        // The tables an install of schema 33 holds that the later steps rebuild or read, one row each.
        val app = RuntimeEnvironment.getApplication()
        // The open instance is closed before the file is deleted, so the hand-built file below
        // replaces it.
        LocalDatabase.instance!!.close()
        app.deleteDatabase("local_database.db")
        // Six prefixes times three axes give eighteen columns, such as position_x and
        // original_up_z.
        val pose = listOf("position", "direction", "up", "original_position", "original_direction", "original_up")
            .flatMap { p -> listOf("x", "y", "z").map { "${p}_$it" } }
        // Five capture fields plus the eighteen pose columns give twenty-three columns.
        val capture = listOf("created_at", "project_id", "original_photo", "photo", "fov") + pose
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("local_database.db"), null).use { db ->
            fun table(name: String, columns: List<String>) =
                db.execSQL("CREATE TABLE $name (_id INTEGER PRIMARY KEY,${columns.joinToString(",") { "$it DEFAULT 0" }})")
            table("user_capture", capture)
            // A white-page capture also has the camera, sensor and motion columns, thirteen more
            // in all.
            table("whitepage_capture", capture + listOf("detected_page", "cam_max_resolution_x", "cam_max_resolution_y",
                "focal_length_x", "focal_length_y", "sensor_size_x", "sensor_size_y", "gravity_x", "gravity_y", "gravity_z",
                "gyroscope_x", "gyroscope_y", "gyroscope_z"))
            table("user_capture_mask", listOf("mask_file"))
            table("whitepage_capture_mask", listOf("mask_file"))
            table("furniture_configuration", listOf("furniture_id", "created_at", "position_x", "position_y", "position_z",
                "rotation_x", "rotation_y", "rotation_z", "rotation_w", "theme_id", "assembly_theme_id", "variant_id",
                "param_count", "param_depth", "param_height", "param_width"))
            table("furniture_configuration_shade", listOf("relationship_id", "configuration_id", "shade_id", "zone_id",
                "material_ids", "parent_id", "opaque", "rotated"))
            table("project", listOf("name", "updated_at", "environment_type", "project_photo", "is_visible"))
            table("local_tag", listOf("name", "category"))
            table("local_tag_link", listOf("taggable_type", "taggable_id", "tag_id"))
            // In schema 33, deleting a project removes its tag links through this trigger. The
            // check at the end shows that the upgrade keeps this behaviour.
            db.execSQL("CREATE TRIGGER project_delete_cleanup AFTER DELETE ON project BEGIN DELETE FROM local_tag_link WHERE taggable_id = old._id AND taggable_type = \"project\"; END;")
            // These two resolution values are what the first assertion expects to find after the
            // upgrade.
            db.execSQL("INSERT INTO whitepage_capture(_id,project_id,cam_max_resolution_x,cam_max_resolution_y) VALUES (?,?,?,?)", arrayOf(1, 1, 4032, 3024))
            db.execSQL("INSERT INTO furniture_configuration(_id,furniture_id,param_width) VALUES (?,?,?)", arrayOf(1, 100, 600))
            db.execSQL("INSERT INTO project(_id,name) VALUES (?,?)", arrayOf(1, "Cuisine Martin"))
            db.execSQL("INSERT INTO local_tag_link(taggable_type,taggable_id,tag_id) VALUES (?,?,?)", arrayOf("project", 1, 1))
            // Setting the version stores user_version 33 in the file. Opening it then runs the
            // upgrade steps from that version on.
            db.version = 33
        }

        // The app opens it as at its start.
        LocalDatabase.initInstance(app)
        try {
            val db = LocalDatabase.instance!!.database
            // The capture's resolution must survive the upgrade.
            assertEquals(listOf(4032L, 3024L), db.rawQuery("SELECT cam_max_resolution_x, cam_max_resolution_y FROM whitepage_capture", null)
                .use { c -> c.moveToNext(); listOf(c.getLong(0), c.getLong(1)) })
            // param_type did not exist in schema 33. The upgrade gives the existing row the value
            // "optimum_classic".
            assertEquals("optimum_classic", db.rawQuery("SELECT param_type FROM furniture_configuration", null).use { c -> c.moveToNext(); c.getString(0) })
            // Deleting the project deletes its tag links.
            db.delete("project", "_id = ?", arrayOf("1"))
            // The link inserted above points at project 1, so none are left once the project is
            // deleted.
            assertEquals(0L, DatabaseUtils.queryNumEntries(db, "local_tag_link"))
        } finally {
            // The tests after this one find the database of a new install.
            LocalDatabase.instance!!.close()
            // The file is deleted and the instance reopened even when an assertion fails. This way
            // the tests that follow start from a new database.
            app.deleteDatabase("local_database.db")
            LocalDatabase.initInstance(app)
        }
    }
}
