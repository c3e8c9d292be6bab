package app.cart.store

import app.cache.manager.CacheState
import app.configuration.accessory.LocalTagRepository.TagMode
import app.configuration.accessory.ProjectData
import app.configuration.bridge.LoadDepth
import app.core.ComponentAccess
import app.data.db.DataLayer
import app.download.CatalogFixture
import app.text.util.callback.ProjectCallback
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.runtime.views.project.RecapViewsByProject
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Projects, tags and bookmarks in local_database.db; the logout's wipe of the catalog cache. */
@RunWith(RobolectricTestRunner::class)
class LocalDataTest {

    private val fixture = CatalogFixture(RuntimeEnvironment.getApplication())
    private val local get() = ComponentAccess.instance!!.preferences
    private val store get() = ComponentAccess.instance!!.store

    @Before
    fun start() = fixture.start()

    @After
    fun stop() = fixture.stop()

    @Test
    fun storesAndReadsBackProjectsTagsAndBookmarks() {
        // Projects are read against the main catalog, so the catalog is downloaded first.
        fixture.downloadApi()
        val layer = DataLayer.instance!!
        val projects = layer[DataLayer.DataType.PROJECTS] as ProjectData
        val project = Project().apply { setName("Cuisine Martin") }
        projects.saveProject(project, false)
        assertTrue(project.isSaved())
        project.tags().add(LocalTag("Martin", "customer"))
        layer.tags().saveTags(project)

        val read = projects.getProjectById(project.id())!!
        assertEquals("Cuisine Martin", read.name())
        assertEquals(listOf("Martin"), layer.tags().loadTags(listOf(read), TagMode.GET)!!.map { it.name() })

        val bookmarks = local.storageOf(StorageDatabase.StorageType.BOOKMARKS) as BookmarksTable
        AddBookmarks(bookmarks, listOf(100L, 200L)).run()
        assertTrue(bookmarks.isBookmarked(100L))
        assertFalse(bookmarks.isBookmarked(101L))
        assertEquals(listOf(100L, 200L), bookmarks.bookmarkIds().toList().blockingGet().sorted())
    }

    @Test
    fun storesAProjectsRoomPhotoAndReadsItBack() {
        fixture.downloadApi()
        val projects = DataLayer.instance!![DataLayer.DataType.PROJECTS] as ProjectData
        val project = Project().apply { setName("Séjour") }
        project.environment().setType(EnvironmentType.USER_CAPTURE)
        project.environment().userCaptures().add(UserCapture().apply { originalPhoto = "room.jpg"; setFov(50f) })
        projects.saveProject(project, false)

        val read = projects.getProjectById(project.id())!!
        assertEquals(listOf("room.jpg" to 50f), read.environment().userCaptures().all().map { it.originalPhoto to it.fov })
    }

    @Test
    fun storesCartLinesAndEmptiesTheCart() {
        fixture.downloadApi()
        val layer = DataLayer.instance!!
        val cart = local.storageOf(StorageDatabase.StorageType.CART) as CartTable
        val configuration = layer.configurationLoader().loadEmptyConfiguration(100L)
        val cartProject = Project().apply { setName("Panier") }
        cartProject.addConfiguration(configuration)
        val line = ProjectRecapView.classicUsage(configuration, cartProject).apply { quantity = 2 }
        RecapProjectCallable<Any>(cart, listOf(RecapViewsByProject(cartProject, listOf(line))), cartProject, false).call()

        val lines = Flowable.create(RecapViewsOnSubscribe<Any>(cart), BackpressureStrategy.BUFFER).toList().blockingGet()
        assertEquals(listOf(2), lines.map { it.quantity })
        assertEquals(100L, lines.single().configuration.furniture().id())

        cart.loadCartIds().blockingAwait()
        assertTrue(Flowable.create(RecapViewsOnSubscribe<Any>(cart), BackpressureStrategy.BUFFER).toList().blockingGet().isEmpty())
    }

    @Test
    fun logoutWipesTheCatalogCache() {
        fixture.downloadApi()
        assertEquals(5, store.getIdsFromTable("furnitures").size)

        // CacheService.deleteCurrentApi(null, true): every cache table is emptied.
        store.loadSafely(true, null, ProjectCallback<Throwable> { throw it })
        assertTrue(store.getIdsFromTable("furnitures").isEmpty())
        assertEquals(CacheState.EMPTY, store.checkDownloadStatus(LoadDepth.ALL, false))
    }
}
