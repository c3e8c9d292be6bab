/*
 * Saves one project, with a tag and a user-capture environment, through the data layer's project
 * repository, then reads it back by id. It checks the name, the tags and the room photo. The
 * session rule logs in first, so DataLayer.instance is set by the time the test runs.
 */
package app.cart.store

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
        projects.saveProject(project, false)

        // The project is read back by the saved project's id; if nothing is found, the !! throws.
        val read = projects.getProjectById(project.id())!!
        assertEquals("Séjour Martin", read.name())
        // Tags are loaded for the copy read back, not for the project built above, so they have to
        // come through storage.
        assertEquals(listOf("Martin"), layer.tags().loadTags(listOf(read), TagMode.GET)!!.map { it.name() })
        // The capture's photo and field of view are compared together as a pair, with exact float
        // equality on 50.
        assertEquals(listOf("room.jpg" to 50f), read.environment().userCaptures().all().map { it.originalPhoto to it.fov })
    }
}
