package app.cache.manager

import app.cache.sqlite.BaseSqliteHelper
import app.configuration.bridge.LoadDepth
import app.core.ComponentAccess
import app.core.ComponentImpl
import app.download.CatalogFixture
import app.download.DownloadManager
import app.download.runPostProcess
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules the download rests on: what state the cache is said to be in, and the schema upgrade. */
@RunWith(RobolectricTestRunner::class)
class CacheRulesTest {

    private val fixture = CatalogFixture(RuntimeEnvironment.getApplication())
    private val store get() = ComponentAccess.instance!!.store
    private fun state() = store.checkDownloadStatus(LoadDepth.ALL, false)

    @Before
    fun start() = fixture.start()

    @After
    fun stop() {
        ModelConfiguration.daysBeforeRefreshSuggestion = 7
        fixture.stop()
    }

    @Test
    fun theStateFollowsTheDownloadStepsTheDelaysAndTheLanguage() {
        fixture.downloadApi(postProcess = false)
        assertEquals(CacheState.NEEDS_POST_PROCESS, state())
        DownloadManager.runPostProcess()
        assertEquals(CacheState.FILES_TO_DOWNLOAD, state())
        fixture.downloadFiles()
        assertEquals(CacheState.OK, state())
        // With no delay, any time since the last refresh suggests a new one.
        ModelConfiguration.daysBeforeRefreshSuggestion = 0
        assertEquals(CacheState.REFRESH_RECOMMANDED, state())
        // Another language makes the downloaded texts out of date.
        fixture.texts.language = "en"
        assertEquals(CacheState.OUTDATED, state())
    }

    @Test
    fun aNewerCacheSchemaThrowsTheDownloadAway() {
        fixture.downloadApi()
        fixture.downloadFiles()
        assertEquals(CacheState.OK, state())

        BaseSqliteHelper(RuntimeEnvironment.getApplication(), ComponentImpl.instance!!.sqlRegistry, "catalog_cache.db", 132, false)
        assertEquals(CacheState.EMPTY, state())
        assertEquals(0L, store.getLastRefreshTimestamp(null))
    }
}
