package app.download

import app.cache.manager.CacheState
import app.configuration.bridge.LoadDepth
import app.core.ComponentAccess
import app.data.db.DataLayer
import app.errors.ErrorHandler
import app.exception.CodedWrapperException
import app.text.util.callback.ProjectCallback
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The catalog download from the stand-in server into catalog_cache.db and the files. */
@RunWith(RobolectricTestRunner::class)
class CatalogDownloadTest {

    private val fixture = CatalogFixture(RuntimeEnvironment.getApplication())
    private val store get() = ComponentAccess.instance!!.store

    @Before
    fun start() = fixture.start()

    @After
    fun stop() = fixture.stop()

    private fun furnitureIds() = store.getIdsFromTable("furnitures").sorted()

    @Test
    fun downloadsEveryEndpointAndTheFilesThenOnlyWhatChanged() {
        assertEquals(CacheState.EMPTY, store.checkDownloadStatus(LoadDepth.ALL, false))
        fixture.downloadApi()
        assertEquals(listOf(100L, 101L, 102L, 103L, 200L), furnitureIds())
        assertEquals(CacheState.FILES_TO_DOWNLOAD, store.checkDownloadStatus(LoadDepth.ALL, false))

        fixture.downloadFiles()
        assertEquals(CacheState.OK, store.checkDownloadStatus(LoadDepth.ALL, false))
        assertTrue(File(fixture.fileRoot, "cache").walk().any { it.isFile && it.name.endsWith(".png") })

        // The next start's run asks only for the difference: a removed and a renamed furniture.
        fixture.server.removeObject("furnitures", 102)
        fixture.server.updateObject("furnitures", 101, "name", "Buffet haut")
        fixture.planEndpoints()
        assertTrue(DownloadManager.getEndpointState(APIEndpoint.FURNITURES).hasServerDiff())
        fixture.downloadApi()
        assertEquals(listOf(100L, 101L, 103L, 200L), furnitureIds())
        assertEquals("Buffet haut", DataLayer.instance!!.furnitures().findById(101)!!.name())
    }

    @Test
    fun aServerErrorIsReportedForRetryAndTheRetryCompletes() {
        fixture.server.failNext(1, 500)
        val error = runCatching { fixture.downloadApi() }.exceptionOrNull()!!
        // As CacheService.onDownloadFailure sorts it: reported, with its code, not fatal.
        val (action, reported) = ErrorHandler.handle(error, false, -1)
        assertEquals(ErrorHandler.Action.REPORT, action)
        assertEquals(500, (reported as CodedWrapperException).code)
        store.loadSafely(false, null, ProjectCallback<Throwable> { throw it })
        fixture.downloadApi()
        assertEquals(listOf(100L, 101L, 102L, 103L, 200L), furnitureIds())
    }
}
