package app.download

import android.app.Application
import android.content.Context
import android.provider.Settings
import api.connection.ApiCallBuilder
import api.connection.ApiConnection
import app.cache.sqlite.BaseSqliteHelper
import app.cache.sqlite.LocalDatabase
import app.cache.manager.CacheManager
import app.cache.manager.CurrentStateHolder
import app.configuration.bridge.DefaultConfigurationCreator
import app.configuration.bridge.LoadDepth
import app.configurator.load.AssetDownloader
import app.configurator.load.CallbackSubmitter
import app.configurator.load.ConfiguratorMapper
import app.core.ComponentAccess
import app.core.ComponentImpl
import app.data.db.DataLayer
import app.lib.core.android.api.RemovedIdsRequest
import app.lib.core.android.api.UpdatedRowsRequest
import app.lib.core.shared.data.access.MissingFilesOnSubscribe
import app.lib.core.shared.database.tables.cache.IdsOnSubscribe
import app.lib.core.shared.logic.download.DownloadProgressListener
import app.lib.core.shared.logic.download.PairZipper
import app.lib.core.shared.logic.download.RemoveRowsMapper
import app.lib.core.shared.logic.download.ServiceDownloadListener
import app.secure.prefs.AppParameters
import app.secure.prefs.EncryptedPreferences
import catalogserver.CatalogServer
import com.talrerel.quadenix.core.model.application.ControllerInterface
import com.talrerel.quadenix.core.model.application.FileApp
import com.talrerel.quadenix.core.model.application.FileStream
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.application.ModelApp
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.ApiCallMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.application.ExternalDirectoryType
import com.talrerel.quadenix.core.model.enums.application.FormatType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.furniture.AccessoryConfig
import com.talrerel.quadenix.core.model.enums.furniture.ShadeConfig
import com.talrerel.quadenix.core.model.enums.prices.EcotaxMode
import com.talrerel.quadenix.core.model.enums.project.ProjectSorting
import com.talrerel.quadenix.core.model.enums.references.ReferencesMode
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Date
import com.talrerel.quadenix.core.model.objects.server.Document
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import java.io.File
import java.math.BigDecimal
import java.net.URL

/**
 * The app's data layer set up on the catalog server stand-in as `TalrerelSdk` sets it up at start,
 * and the download run as `CacheService` runs it (both wait on `AppController`, see README): the
 * endpoint plan, each endpoint in order (whole list, or by difference once downloaded), the post
 * process, then the missing files. Only the host pieces that wait on `AppController` are plain
 * test doubles here: the controller, the texts and the files (one temporary directory).
 */
class CatalogFixture(val context: Application) {

    val server = CatalogServer()
    val texts = Texts()
    /** One place for every test, as DocumentCache keeps the directories it was given first. */
    val fileRoot = File(System.getProperty("java.io.tmpdir"), "talrerel-files")

    fun start() {
        fileRoot.deleteRecursively()
        val port = server.start(0)
        context.getSharedPreferences(ApiConnection.PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(ApiConnection.URL_KEY, "http://127.0.0.1:$port").commit()
        ApiConnection.instantiate(context)
        ApiConnection.reset()
        // A device has an ANDROID_ID, which the encrypted preferences derive their key from.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5c1f0e2a9b7d4e31")
        AppParameters.preferences = EncryptedPreferences(context)
        Model.initialize(Files(), texts, Controller())
        ComponentImpl.instance = ComponentImpl(null)
        ComponentAccess.instance = null
        ComponentAccess.createComponent(context)
        DataLayer.instance = DataLayer(ComponentImpl.instance!!, DownloadManager.getInstance())
        // What a new process starts with.
        CurrentStateHolder.currentState = null
        CacheManager.languageCode = null
        CacheManager.autolog = null
        LocalDatabase.initInstance(context)
        BaseSqliteHelper(context, ComponentImpl.instance!!.sqlRegistry, "catalog_cache.db", 131, false)
        // The app implementation's delays (TalrerelSdk reads them from AppController).
        ModelConfiguration.daysBeforeOutdatedCache = 30
        ModelConfiguration.daysBeforeRefreshSuggestion = 7
        // TalrerelSdk hands the creator the app's error reporter; here a non-fatal error fails the test.
        DefaultConfigurationCreator.errorHandler = { error -> error?.let { throw it } }
        planEndpoints()
    }

    fun stop() = server.stop()

    /** The plan of `TalrerelSdk` for the app's own server (api mode TALREREL, no cached JSONs). */
    fun planEndpoints() {
        val manager = DownloadManager.getInstance()
        manager.endpointStates.clear()
        manager.endpoints.clear()
        manager.serverDiffConfiguration.clear()
        for (endpoint in APIEndpoint.values()) {
            manager.endpointStates[endpoint] = EndpointDownload(endpoint, false).apply { apiTypes.add(ApiType.TALREREL) }
        }
        manager.endpoints.addAll(listOf(APIEndpoint.USER_INFOS, APIEndpoint.VERSION, APIEndpoint.LANGS,
            APIEndpoint.CATALOG_LANG_LINKS, APIEndpoint.CATALOGS, APIEndpoint.CATALOG_CONFIGURATIONS))
        APIEndpoint.values().filter { it.isRequired && it !in manager.endpoints }.forEach { manager.endpoints.add(it) }
        if (!ModelConfiguration.areEcolixApisEnabled) {
            manager.endpoints.remove(APIEndpoint.ECOLIX_CONFIGURATION_MATCHING)
            manager.endpoints.remove(APIEndpoint.ECOLIX_OPTIONS)
        }
        for (endpoint in APIEndpoint.values()) {
            DownloadManager.endpointStages[endpoint]?.let {
                manager.serverDiffConfiguration[it] = DownloadManager.getEndpointState(endpoint).isDownloaded
            }
        }
    }

    /** Every endpoint in order as `CacheService.refreshEndpoint` does, then the post process. */
    fun downloadApi(postProcess: Boolean = true) {
        for (endpoint in DownloadManager.endpoints) {
            val state = DownloadManager.getEndpointState(endpoint)
            val store = ComponentAccess.instance!!.store
            if (state.hasServerDiff()) {
                val table = store.getCache(DownloadManager.endpointStages[endpoint]!!)
                val lastUpdate = Single.just(store.getLastRefreshTimestamp(table.tableName)).cache()
                val ids = Single.create(IdsOnSubscribe(store, table.tableName))
                val removal = Single.zip(ids, lastUpdate, PairZipper)
                    .flatMapPublisher(RemovedIdsRequest(endpoint.toRemoveCall()!!, state))
                    .flatMapCompletable(RemoveRowsMapper(table))
                val rows = removal.andThen(lastUpdate.flatMapPublisher(UpdatedRowsRequest(state)))
                DownloadManager.downloadEndpoint(endpoint,
                    ApiCall(ApiType.TALREREL, ApiCallMode.GET, null, null, null, null, null),
                    rows, Flowable.just(Date(server.data.serverDate())), false, true, true).blockingGet()
            } else {
                val calls = ApiCallBuilder.buildCalls(context, state)
                // The server's date: a row it changes afterwards is dated later, even within the same second.
                val now = Flowable.just(Date(server.data.serverDate()))
                calls.forEachIndexed { index, call ->
                    DownloadManager.downloadEndpoint(endpoint, call.first, call.second, now, false,
                        index == 0, index == calls.size - 1).blockingGet()
                }
            }
        }
        if (postProcess) DownloadManager.runPostProcess()
    }

    /** The file stage of `CacheService.startFilesDownload`: the missing files of [depth], fetched. */
    fun downloadFiles(depth: LoadDepth = LoadDepth.ALL) {
        val documents = ComponentAccess.instance!!.store.documents()
        val downloads = Flowable.create(MissingFilesOnSubscribe(documents, depth), BackpressureStrategy.BUFFER)
            .map(ConfiguratorMapper)
            .map(CallbackSubmitter(ServiceDownloadListener(object : DownloadProgressListener {
                override fun onProgress(downloaded: Long, total: Long, progress: Int) {}
            })))
        AssetDownloader.download(downloads, false).blockingAwait()
    }

    /** Stands in for `AppController`: the app's own server, no cached JSONs, no store mode, no themes. */
    class Controller : ControllerInterface {
        override fun onUserIdChanged(value: String?) {}
        override fun onLanguageChanged() {}
        override fun quoteEndpoint(): String? = null
        override fun shadeConfigFor(dressingId: Long): ShadeConfig = ShadeConfig.NO_CONFIG
        override fun accessoryConfigFor(id: Long, assemblyId: Long?): AccessoryConfig = AccessoryConfig.NO_CONFIG
        override fun isPreviewModeEnabled() = false
        override fun isCachedJsonEnabled() = false
        override fun isCatalogAccessChooserEnabled() = false
        override fun isStoreModeEnabled() = false
        override fun isUsing3DToolbar(configuration: Configuration?) = false
        override fun mainCatalog(): Catalog? = DataLayer.instance?.catalogs()?.getCatalog(false)
    }

    /** Stands in for `AndroidModelApp`: texts in [language], prices shown. */
    class Texts : ModelApp {
        var language = "fr"
        override fun correctedCurrency(catalog: Catalog): String? = "€"
        override fun correctedPriceCoefficient(catalog: Catalog): BigDecimal? = BigDecimal.ONE
        override fun correctedPriceDisplay(catalog: Catalog) = true
        override fun setPriceDisplay(catalog: Catalog, display: Boolean) {}
        override fun referencesMode() = ReferencesMode.values()[0]
        override fun ecotaxMode() = EcotaxMode.values()[0]
        override fun text(stringType: Strings): String = if (stringType == Strings.LANGUAGE_CODE) language else ""
        override fun formatText(formatType: FormatType, toFormat: String) = toFormat
        override fun projectSorting() = ProjectSorting.values()[0]
    }

    /** Stands in for `AndroidFileManager`: directories under the test's files, plain HTTP fetches. */
    inner class Files : FileApp {
        override fun clearFileCache() {}
        override fun copyFile(sCurrentLocation: String, sNewLocation: String): String? =
            File(sCurrentLocation).copyTo(File(sNewLocation), true).path
        override fun createFileStream(fileName: String): FileStream = throw UnsupportedOperationException()
        override fun delete(directory: String) { File(directory).deleteRecursively() }
        override fun deleteIfExist(file: String?) { file?.let { File(it).delete() } }
        override fun directoryFor(type: DirectoryType): String = File(fileRoot, type.name.lowercase()).apply { mkdirs() }.path
        override fun download(documentId: Long?, url: String, absoluteFilePath: String) {
            URL(url).openStream().use { input -> File(absoluteFilePath).outputStream().use { input.copyTo(it) } }
        }
        override fun externalDirectoryFor(directoryType: ExternalDirectoryType): String =
            File(fileRoot, directoryType.name.lowercase()).apply { mkdirs() }.path
        override fun externalFileFor(type: ExternalDirectoryType, filename: String) = File(externalDirectoryFor(type), filename).path
        override fun file(directory: String, filename: String) = File(directory, filename).path
        override fun file(document: Document, keepFileName: Boolean): String? = null
        override fun file(document: Document): String? = null
        override fun fileFor(type: DirectoryType, filename: String) = File(directoryFor(type), filename).path
        override fun fileIfExist(file: String?): String? = file?.takeIf { File(it).exists() }
        override fun fileNoDownload(document: Document): String? = null
        override fun filePathOrUrl(document: Document): String? = null
        override fun listFiles(directory: String, extension: String): List<String> =
            File(directory).listFiles { f -> f.name.endsWith(extension) }.orEmpty().map { it.path }
        override fun updateUniqueFile(previousFile: String?, newFilePath: String?, newFileTarget: String): String? = newFilePath
        override fun writeStringToFile(filePath: String, csq: String) = File(filePath).writeText(csq)
    }
}
