/*
 * Drives the loading of a configuration session, and of its parts, into the 3D view. Progress is
 * tracked in the ModelLoadState field state and in a loadingCount of outstanding state loads.
 * loadState posts a job that runs takeScreenshot, which may switch the 3D mode, refreshes the
 * background capture, removes replaced configurations through MaskSaver and starts model loads,
 * while applyState commits the session to the project state. Part additions and removals pass
 * through a serial queue: enqueue starts an item only when the queue was empty, and runPending
 * starts the next item when the running Single succeeds, fails or is disposed. setCurrentScript
 * derives state from the pending load events in projectState.willHappen, and the error paths
 * report through AppController.reporter() before recomputing or restoring state.
 */
package app.configurator.model

import app.analytics2.AppController
import app.analytics2.refresh.RefreshTarget
import app.configuration.ExecutorHolder
import app.configurator.load.ProjectLoader
import app.configuration.parts.PartAddingData
import app.configuration.parts.PartRemovingData
import app.chooser.controller.ConfiguratorHost
import app.chooser.controller.ControllerHolder
import app.main.client.shared.base.errors.ErrorReport
import app.crash.report.CrashReporter
import app.crash.report.FullStateLogger as StateBreadcrumbs
import app.data.db.DataLayer
import app.engine.loaders.Bm3Source
import app.engine.loaders.I3dbSource
import app.exception.DownloadErrors
import app.exception.StorageErrors
import app.project.state.ConfigurationSession
import app.project.state.ConfiguratorMode
import app.project.state.ProjectController as ConfiguratorState
import app.ui.camera.CameraSetup
import command.MaskSaver
import engine.commands.CommandService
import app.ui.engine.commands.BackgroundCommand
import app.ui.picking.error.AccessoryException
import app.ui.picking.AccessoryNoRoomException
import app.ui.picking.ModelNoRoomException
import app.text.util.CommonUtils
import kotlin.Pair
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonWriter
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.Capture
import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.apache.commons.io.FileUtils
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * The post blocks used here receive the ConfiguratorHost as their argument, and clear() resets the
 * inherited controller to null.
 */
class ConfiguratorModel : ControllerHolder() {
    /**
     * Keys for host.jobs: MODELS tags the takeScreenshot job launched by loadState, and PARTS tags
     * each queue item run by runPending. skipLoadsForCurrentLoadingState cancels both.
     */
    enum class Task {
        MODELS,
        PARTS,
    }

    /**
     * Set to LOADED by the completion callback that loadState passes to host.loader.start, and
     * back to NOT_LOADED by clear().
     */
    enum class Model3dState {
        NOT_LOADED,
        LOADED,
    }

    /**
     * Represents the different states of the models of the configuration
     */
    enum class ModelLoadState(
        val isOperationInProgress: Boolean = false,
        val isBigLoadInProgress: Boolean = false,
        private val isPendingStateAvailable: Boolean = false,
    ) {
        /**
         * No configuration loaded or prepared to be loaded
         */
        ABSENT(isOperationInProgress = false, isBigLoadInProgress = false, isPendingStateAvailable = false),

        /**
         * Configuration data is being loaded, models are not yet requested
         */
        LOADING_DATA(isOperationInProgress = true, isBigLoadInProgress = true, isPendingStateAvailable = true),

        /**
         * No models are currently loaded, but they are requested
         */
        WAITING_FOR_3D(isOperationInProgress = true, isBigLoadInProgress = true, isPendingStateAvailable = true),

        /**
         * The main load is done, models are ready, and they are currently being loaded into the 3D scene
         */
        LOADING_IN_3D(isOperationInProgress = true, isBigLoadInProgress = true, isPendingStateAvailable = false),

        /**
         * All models are ready and displayed in the 3D view
         */
        DISPLAYED(isOperationInProgress = false, isBigLoadInProgress = false, isPendingStateAvailable = false),

        /**
         * Part data is currently being loaded
         */
        LOADING_PART_DATA(isOperationInProgress = true, isBigLoadInProgress = false, isPendingStateAvailable = false),

        /**
         * Part data finished loading, part models are currently being updated
         */
        LOADING_PARTS_IN_3D(isOperationInProgress = true, isBigLoadInProgress = false, isPendingStateAvailable = false),
        ;

        /**
         * For LOADING_DATA and WAITING_FOR_3D the answer depends on the pending session. For every
         * other state it is isBigLoadInProgress, so LOADING_IN_3D gives true, while ABSENT,
         * DISPLAYED and both part states give false.
         */
        fun areProductsCurrentlyLoading(state: ConfiguratorState): Boolean =
            when {
                // Reads newState of the given controller, so a pending load whose project has no
                // basic configurations counts as not loading products, even though the flags mark
                // a big load.
                isPendingStateAvailable -> state.newState.project.basicConfigurations().isNotEmpty()
                else -> isBigLoadInProgress
            }
    }

    /**
     * Number of state loads still outstanding. takeScreenshot raises it when an additive load
     * starts, applyState and handleLoadError lower it, and clear() resets it. applyState lowers it
     * even for loads that were never counted, so it can drop below zero. The increment clamps to 0
     * first, so -2 becomes 1.
     */
    var loadingCount = 0
    /**
     * Current load phase. The guards in addPart, removePart, addLoadedPart and applyState reject
     * calls made in the wrong phase, and setCurrentScript derives the phase from pending events.
     */
    var state: ModelLoadState = ModelLoadState.ABSENT
    var loadState: Model3dState = Model3dState.NOT_LOADED
    /**
     * Started from applyState when a session is applied in LOADING_DATA.
     */
    private val dataLoad = ConfigurationDownloadAction.Load(this)
    /**
     * Serial work queue of part operations. Each entry pairs the Single to run with an optional
     * callback for when it ends or is skipped. The head entry is the one running. Entries are
     * removed by value, and kotlin.Pair compares both halves with equals.
     */
    val pendingOperations: ConcurrentLinkedQueue<Pair<Single<*>, (() -> Unit)?>> =
        ConcurrentLinkedQueue()

    /**
     * Rejected unless models are displayed or only part loads are under way. Otherwise it marks a
     * part load and queues up to two items: a cache load for the part, when there is one, then the
     * main load built from the result of onDone.
     */
    internal fun addPart(
        host: ConfiguratorHost,
        part: PartAddingData,
        onDone: () -> List<BasePart<*>>,
        callbacks: List<*>,
    ) {
        val basePart = part.part
        // If models are still loading or nothing is loaded, the call is reported as a cache load
        // failure for the part, if any, and state is not changed.
        if (state != ModelLoadState.DISPLAYED &&
            state != ModelLoadState.LOADING_PART_DATA &&
            state != ModelLoadState.LOADING_PARTS_IN_3D
        ) {
            onPartLoadFailed(
                host,
                IllegalStateException(
                    "ConfiguratorModel.addPart() called when state = " + state.toString(),
                ),
                part.originalConfig.instanceId(),
                if (basePart != null) listOf(basePart) else emptyList(),
                part.chooserItem,
            )
            return
        }
        // State stays LOADING_PART_DATA until setCurrentScript recomputes it, which addLoadedPart
        // and reportError do.
        state = ModelLoadState.LOADING_PART_DATA
        // Without a BasePart the action is recorded as an element action for the configuration and
        // chooser item. With one, it is recorded as a part action for that part.
        when (basePart) {
            null ->
                host.projectState.handleElementAction(
                    ConfiguratorState.PartAction.WILL_LOAD_FROM_CACHE,
                    part.originalConfig,
                    part.chooserItem,
                )
            else ->
                host.projectState.handlePartAction(
                    ConfiguratorState.PartAction.WILL_LOAD_FROM_CACHE,
                    part.originalConfig,
                    basePart,
                    part.chooserItem,
                )
        }
        // Insertion-ordered set shared by the cache load and by the main load and its success,
        // error and cancel handlers, so they all see the same parts. It starts out holding only
        // the requested part.
        val parts = LinkedHashSet<BasePart<*>>()
        if (basePart != null) {
            parts.add(basePart)
            // Queued first. The queue starts an item only after the previous one leaves, so this
            // cache load ends before the main load below begins.
            val cacheLoad: Single<*> = Single.create(PartCacheLoadSource(this, host, part, basePart, callbacks, true))
            enqueue(host, cacheLoad, null)
        }
        // Passed as the queue callback. It runs once the main load succeeds or fails, or when
        // skipLoadsForCurrentLoadingState drains the queue.
        val onLoaded = CancelLoadingAction(host, parts, part)
        // onDone runs lazily inside fromCallable when the queue subscribes, not when addPart is
        // called. An exception it throws becomes the error of this Single and reaches
        // ModelErrorListener.
        val partLoad: Single<*> =
            Single
                .fromCallable { onDone() }
                .flatMap(PartsLoadAction(this, host, parts, part, basePart))
                .doOnSuccess(ArLoadListener(this, part, parts))
                .doOnError(ModelErrorListener<Any>(this, part, parts))
        // Starts at once if the queue was empty. Otherwise it waits behind the items already
        // queued.
        enqueue(host, partLoad, onLoaded)
    }

    /**
     * Used as the error callback of MaskSaver.removeModel. It cancels the loader and shows a
     * displayed ERROR_ON_MODEL_REMOVE report. State is recomputed first, but only when no state
     * load is still counted.
     */
    fun resetAndStart(
        host: ConfiguratorHost,
        err: Throwable,
    ) {
        if (loadingCount <= 0) {
            setCurrentScript(host)
        }
        host.loader.cancel()
        val reportConfig = ErrorReport.ErrorInfo(ErrorReport.ReportType.DISPLAYED, err)
        reportConfig.message = Model.instance().text(Strings.ERROR_ON_MODEL_REMOVE)
        AppController.reporter().report(reportConfig)
    }

    /**
     * Error path for a model load started by takeScreenshot. It counts the load as finished,
     * reports it, restores the given session and adds back the configurations captured before the
     * load.
     */
    fun handleLoadError(
        host: ConfiguratorHost,
        err: Throwable,
        message: Strings,
        session: ConfigurationSession,
        addedElements: List<Configuration>,
    ) {
        // Lowered before handleFailure, which checks loadingCount to tell whether this was the
        // last load. With one load counted, the count reaches 0, so state is recomputed and the
        // loader is cancelled.
        loadingCount--
        handleFailure(host, err, message)
        // A failed restore is only reported silently, which lets the loop below still add the
        // configurations back.
        try {
            host.projectState.replaceState(session)
        } catch (e: Exception) {
            AppController.reporter().report(
                ErrorReport.ErrorInfo(
                    ErrorReport.ReportType.SILENT,
                    e,
                ),
            )
        }
        // Only room configurations take effect here. Each one hides the room configuration of the
        // current project before the list is added back.
        for (c in addedElements) {
            when {
                c.isRoom() -> host.projectState.currentState.project.hideRoomConfiguration()
            }
        }
        // takeScreenshot passes a list holding at most a copy of the room configuration, so this
        // step is often skipped.
        if (addedElements.isNotEmpty()) {
            host.addConfigurations(addedElements.toMutableList())
        }
    }

    /**
     * Reports a part failure as LOADING_IN_3D_ERROR and shows it to the user, because partLoading
     * is true and isNotification is false.
     */
    fun loadFurnitures(
        host: ConfiguratorHost,
        err: Throwable,
        instanceId: Long,
        parts: List<BasePart<*>>,
        partChooserItem: PartChooserItem?,
    ) {
        reportError(
            host,
            err,
            instanceId,
            parts,
            partChooserItem,
            partLoading = true,
            partUnloading = false,
            isNotification = false,
        )
    }

    /**
     * Skip loads for current loading state
     *
     */
    fun skipLoadsForCurrentLoadingState() {
        // Every queued callback runs, including that of the item now running, so each waiter hears
        // that its item ended.
        for (pendingOperation in pendingOperations) {
            pendingOperation.second?.invoke()
        }
        // With the queue empty, a running item that ends or is disposed later fails its removal in
        // runPending, so it starts no successor.
        pendingOperations.clear()
        // Job cancellation and the clearing of pending load events happen inside post on the host.
        // The queue, the executor and state are reset right away in this call.
        post {
            val host = it
            host.jobs.cancel(Task.MODELS)
            host.jobs.cancel(Task.PARTS)
            host.projectState.itemSteps.clear()
            host.projectState.willHappen.clear()
            host.projectState.notifyLoadsCleared()
        }
        ExecutorHolder.executor.clear()
        // Set last. Callers such as loadState then move on to LOADING_DATA.
        state = ModelLoadState.ABSENT
    }

    /**
     * Prepares each model for loading. When an empty model path exists, kind ordinal 0 gets that
     * file, and kind ordinal 1 with objectId -1 gets a zero translation and an identity rotation.
     * Then every model that has a file gets an engine source built from it. Read or extraction
     * failures are thrown to the caller, and takeScreenshot catches them.
     */
    fun describeCurrentItem(
        host: ConfiguratorHost,
        models: List<Model3D<File>>,
    ) {
        val emptyModelPath = host.scriptController.getEmptyModelPath()
        // Without an empty model path the first loop is skipped, and models keep their own files
        // and transforms.
        if (emptyModelPath != null) {
            val tmpFile = File(emptyModelPath)
            for (model in models) {
                val type = model.kind ?: continue
                // Matches on the enum ordinal, so models with any other kind are left as they are.
                when (type.ordinal) {
                    0 -> model.modelFile = tmpFile
                    1 ->
                        if (model.objectId == -1L) {
                            model.transform = Model3D.Transform(Vector3(), Quaternion())
                        }
                }
            }
        }
        for (model in models) {
            val jsonFile = model.modelFile ?: continue
            // The result of zzds.Z on the file path picks the source type. Any result other than
            // "i3db" or "bm3" leaves model.source unset.
            when (zzds.Z(jsonFile.absolutePath)) {
                "i3db" -> {
                    val i3dbFile = File(jsonFile.absolutePath)
                    val stream =
                        try {
                            // The whole file is held in memory. An IOException becomes an
                            // IllegalArgumentException, with the cause kept.
                            ByteArrayInputStream(FileUtils.readFileToByteArray(i3dbFile))
                        } catch (e: IOException) {
                            throw IllegalArgumentException("Cannot read i3db file", e)
                        }
                    val source = I3dbSource()
                    source.stream = stream
                    // The base path is the parent folder of the file, so /a/b/model.i3db gives
                    // /a/b.
                    source.basePath = i3dbFile.parentFile.absolutePath
                    model.source = source
                }
                "bm3" -> {
                    val source = Bm3Source()
                    // A fresh folder named bm3_ plus a random UUID under the TEMP directory, so
                    // repeated or parallel loads never share extracted files.
                    val outputFolder = File(File(Model.files().directoryFor(DirectoryType.TEMP)), "bm3_" + UUID.randomUUID())
                    val zipPath = jsonFile.absolutePath
                    val outputPath = outputFolder.absolutePath
                    // Extract the bm3 archive into the temporary folder
                    val buffer = ByteArray(1024)
                    val outputDirectory = File(outputPath)
                    if (!outputDirectory.exists()) {
                        outputDirectory.mkdirs()
                    }
                    // Opened outside the try, so a missing archive throws FileNotFoundException
                    // before the finally block is reached.
                    val zipStream = ZipInputStream(FileInputStream(zipPath))
                    try {
                        var nextEntry: ZipEntry? = zipStream.nextEntry
                        while (nextEntry != null) {
                            val newFile = File(outputPath + File.separator + nextEntry.name)
                            // Refuse entries that would be written outside of the output folder
                            if (!newFile.canonicalPath.startsWith(outputDirectory.canonicalPath + File.separator)) {
                                throw IOException("Invalid zip entry : " + nextEntry.name)
                            }
                            val newFileFolder = newFile.parentFile
                            if (!newFileFolder.exists() && !newFileFolder.mkdirs()) {
                                throw IOException("Cannot create directory : " + newFileFolder.absolutePath)
                            }
                            // Copies each entry in 1024-byte chunks until read reports the end of
                            // the entry. use closes each output file even if writing fails.
                            FileOutputStream(newFile).use { output ->
                                var read = zipStream.read(buffer)
                                while (read > 0) {
                                    output.write(buffer, 0, read)
                                    read = zipStream.read(buffer)
                                }
                            }
                            nextEntry = zipStream.nextEntry
                        }
                    } finally {
                        // closeEntry and close run whether extraction ends normally or throws.
                        zipStream.closeEntry()
                        zipStream.close()
                    }
                    // The extraction folder is unique to this load, so only files from this
                    // archive are found. The first json and
                    // pack files found are used, and every bin file is used.
                    val bm3Json = getEmptyModelPath(outputFolder, "json").firstOrNull()
                    val binFiles = getEmptyModelPath(outputFolder, "bin")
                    val packFile = getEmptyModelPath(outputFolder, "pack").firstOrNull()
                    // Fails with IllegalArgumentException when the archive has no json file or no
                    // bin file. A missing pack file is allowed.
                    require(bm3Json != null && binFiles.isNotEmpty()) {
                        "Missing files for bm3 : json : " + (bm3Json != null) + " bin : " + binFiles.size
                    }
                    // The json is parsed and written back to a string held by the source, so the
                    // extracted file is no longer needed.
                    val json =
                        JsonReader()
                            .parse(FileHandle(bm3Json))
                            .prettyPrint(JsonWriter.OutputType.json, 0)
                    // Streams are indexed in listing order. With a.bin, b.bin and a pack file,
                    // binaryIndices maps a.bin to 0 and b.bin to 1, packIndex is 2, and binaries
                    // holds three streams.
                    val binaryIndices = LinkedHashMap<String, Int>()
                    val streams = ArrayList<ByteArrayInputStream>()
                    // Starts at -1, so the first increment gives index 0 to the first stream.
                    var index = -1
                    for (binFile in binFiles) {
                        streams.add(ByteArrayInputStream(FileUtils.readFileToByteArray(binFile)))
                        index++
                        binaryIndices[binFile.name] = index
                    }
                    if (packFile != null) {
                        streams.add(ByteArrayInputStream(FileUtils.readFileToByteArray(packFile)))
                        index++
                        source.packIndex = index
                    }
                    source.binaries = streams.toTypedArray()
                    source.json = json
                    source.startIndex = 0
                    source.binaryIndices = binaryIndices
                    model.source = source
                    // Every needed file was read into memory above, so the extraction folder is
                    // deleted before the model is loaded.
                    Model.files().delete(outputFolder.absolutePath)
                }
            }
        }
    }

    /**
     * Lists the files under the folder that match the extension through Model.files(), and wraps
     * each path in a File. describeCurrentItem uses it to find the extracted bm3 files.
     */
    fun getEmptyModelPath(
        tempFile: File,
        extension: String,
    ): List<File> = Model
        .files()
        .listFiles(tempFile.absolutePath, extension)
        .map { pathName -> File(pathName) }

    /**
     * Applies a pending session in these steps: hide the overlay, maybe switch the 3D mode and
     * return, refresh the background capture, apply the views, remove replaced configurations,
     * then start model loads or apply the session directly when nothing needs loading.
     */
    fun takeScreenshot(
        host: ConfiguratorHost,
        session: ConfigurationSession,
    ) {
        host.overlay.setBackgroundVisible(false)
        host.overlay.setControlsVisible(false)
        // When MaskSaver is not ready nothing more happens: the overlay stays hidden and state
        // keeps what the caller set.
        if (!MaskSaver.isReady()) {
            return
        }
        host.projectState.setLoadMode(session.currentAction)
        var mode3d = session.mode3d
        // A mode stored on the session wins. Otherwise one is resolved from the action and from
        // the environment type ordinal.
        if (mode3d == null) {
            if (session.currentAction.isClean) {
                val defaultMode = ProjectLoader.resolveMode(session)
                mode3d = defaultMode
                // For a clean load, ordinals 1 and 5 keep the resolved mode. Ordinals 2 to 4 keep
                // it and also request a capture reload. Any other type keeps it only if the
                // current or the resolved mode needs a specific environment.
                when (session.project.environment().type()?.ordinal) {
                    1, 5 -> Unit
                    2, 3, 4 -> host.projectState.captureReloadRequested = true
                    else ->
                        if (!host.projectState.mode3d.needsSpecificEnvironment() && !defaultMode.needsSpecificEnvironment()) {
                            mode3d = null
                        }
                }
            } else {
                // For other actions a mode is resolved only for environment ordinal 5. Otherwise
                // no mode switch happens.
                mode3d =
                    if (session.project.environment().type()?.ordinal == 5) {
                        ProjectLoader.resolveMode(session)
                    } else {
                        null
                    }
            }
        }
        // When a mode is resolved and differs from the current one, the session is stored as
        // newState with its own mode cleared, state becomes WAITING_FOR_3D, and setMode is called.
        // Nothing else is applied in this call.
        if (mode3d != null && mode3d != host.projectState.mode3d) {
            // The 3D mode has to be switched before the state can be applied
            session.mode3d = null
            state = ModelLoadState.WAITING_FOR_3D
            host.projectState.newState = session
            host.setMode(mode3d)
            return
        }
        // update the displayed capture
        if ((session.currentAction.isClean || !session.currentAction.changesFurnitures()) && host.projectState.mode3d.displayCapture()) {
            // A requested reload discards the displayed capture, which makes photoChanged true
            // below, so the background is rebuilt.
            val keepCurrentCapture = host.projectState.mode3d.displayCapture() && !host.projectState.captureReloadRequested
            val displayedEnvironment = host.projectState.currentState.project.environment()
            val environment = session.project.environment()
            var currentCapture: Capture? = null
            var currentMask: BaseCapture.Mask? = null
            if (keepCurrentCapture) {
                currentCapture = displayedEnvironment.currentCapture()
                if (currentCapture != null) {
                    // Only displayed environments with ordinal 3 or 4 provide a BaseCapture mask
                    // to compare against.
                    val ordinal = displayedEnvironment.type()?.ordinal
                    if (ordinal == 3 || ordinal == 4) {
                        currentMask = (currentCapture as BaseCapture).mask()
                    }
                }
            }
            // Ordinal 2 takes the server capture, 3 the first user capture and 4 the white page
            // capture. Other ordinals give null.
            val captureToLoad: Capture? =
                when (environment.type()?.ordinal) {
                    2 -> environment.serverCaptures().capture()
                    3 -> environment.userCaptures().first()
                    4 -> environment.whitePageCaptures().capture()
                    else -> null
                }
            // With no capture or no photo, the error goes to host.onError, and the method still
            // goes on to apply the views and the configurations.
            if (captureToLoad?.photoToDisplay() == null) {
                host.onError(IllegalStateException("Invalid project capture"))
            } else {
                // True when no current capture is kept or equalsNullable finds the two photos
                // different. Equal photos skip the rebuild for user and white page captures,
                // unless the masks differ.
                val photoChanged =
                    !(currentCapture != null &&
                        CommonUtils.equalsNullable(captureToLoad?.photoToDisplay(), currentCapture.photoToDisplay()))
                val baseCaptureToLoad: BaseCapture? =
                    when (environment.type()?.ordinal) {
                        // Server captures always rebuild the background from their camera data,
                        // whatever photoChanged says. They then yield null, so the block below is
                        // skipped.
                        2 -> {
                            var rotation = Quaternion()
                            var position = Vector3()
                            val serverCapture = captureToLoad as ServerCapture
                            try {
                                // Each !! throws NullPointerException when data is missing. The
                                // catch turns that into ERROR_PROJECT_INVALID and returns before
                                // the views are applied.
                                val focalLength = serverCapture.focalLength()!!
                                val sensorHeight = serverCapture.sensorHeight()!!
                                val serverPosition = serverCapture.position()!!
                                position = Vector3(serverPosition[0], serverPosition[1], serverPosition[2])
                                val serverRotation = serverCapture.rotation()!!
                                rotation = Quaternion(serverRotation[0], serverRotation[1], serverRotation[2], serverRotation[3])
                                val pixmap = Pixmap(FileHandle(serverCapture.photoToDisplay()!!))
                                val command = BackgroundCommand(CommandService.instance.viewer)
                                val camera = CameraSetup()
                                camera.position.set(position)
                                // Direction starts as -Z and up as +Y, and both are rotated by the
                                // quaternion of the capture.
                                camera.direction.set(0.0f, 0.0f, -1.0f).mul(rotation)
                                camera.up.set(0.0f, 1.0f, 0.0f).mul(rotation)
                                // Vertical field of view from sensor height and focal length, with
                                // 57.295776 converting the radians from Math.atan to degrees. For
                                // example, sensorHeight 24 and focalLength 12 give atan(1) times
                                // 2, about 1.5708 radians, so fov is 90.
                                camera.fov =
                                    (Math.atan((sensorHeight / (focalLength * 2.0f)).toDouble()) * 2.0).toFloat() *
                                    57.295776f
                                // server captures are expressed with another up axis
                                val axisRotation = Quaternion()
                                // A -90 degree turn about X, applied to position, direction and
                                // up. Direction and up are normalized after the turn.
                                axisRotation.setFromAxis(1.0f, 0.0f, 0.0f, -90.0f)
                                camera.position.mul(axisRotation)
                                camera.direction.mul(axisRotation).nor()
                                camera.up.mul(axisRotation).nor()
                                camera.pixmap = pixmap
                                command.camera = camera
                                command.onSuccess = null
                                command.errorHandler = null
                                CommandService.instance.execute(command)
                                // No mask image is passed for server captures, and mask errors are
                                // only reported silently.
                                MaskSaver.applyMask(
                                    null,
                                    MaskSaver.ErrorCallback { throwable ->
                                        AppController.reporter().report(
                                            ErrorReport.ErrorInfo(ErrorReport.ReportType.SILENT, throwable),
                                        )
                                    },
                                    null,
                                )
                                // Cleared only after the command is sent, so a failure above keeps
                                // the reload request.
                                host.projectState.captureReloadRequested = false
                            } catch (e: Exception) {
                                handleFailure(host, e, Strings.ERROR_PROJECT_INVALID)
                                return
                            }
                            null
                        }
                        // User and white page captures are drawn below from their stored camera
                        // values.
                        3, 4 -> captureToLoad as BaseCapture
                        else -> null
                    }
                if (baseCaptureToLoad != null) {
                    val camera = CameraSetup()
                    // The background is rebuilt only when the photo or the mask differs from the
                    // displayed one. Otherwise the current background stays.
                    if (photoChanged || !CommonUtils.equalsNullable(baseCaptureToLoad.mask(), currentMask)) {
                        try {
                            val cameraDirection = baseCaptureToLoad.cameraDirection
                            camera.direction = Vector3(cameraDirection.x, cameraDirection.y, cameraDirection.z)
                            camera.fov = baseCaptureToLoad.fov
                            val cameraPosition = baseCaptureToLoad.cameraPosition
                            camera.position = Vector3(cameraPosition.x, cameraPosition.y, cameraPosition.z)
                            val cameraUp = baseCaptureToLoad.cameraUp
                            camera.up = Vector3(cameraUp.x, cameraUp.y, cameraUp.z)
                            camera.pixmap = Pixmap(FileHandle(baseCaptureToLoad.photoToDisplay()!!))
                            val command = BackgroundCommand(CommandService.instance.viewer)
                            command.camera = camera
                            command.onSuccess = null
                            command.errorHandler = null
                            CommandService.instance.execute(command)
                            // Applies the mask of this capture, or no mask image when the mask is
                            // not valid.
                            takeScreenshotOf(baseCaptureToLoad)
                            host.projectState.captureReloadRequested = false
                        } catch (e: Exception) {
                            handleFailure(host, e, Strings.ERROR_PROJECT_INVALID)
                            return
                        }
                    }
                }
            }
        }
        // A failure here is reported as ERROR_PROJECT_INVALID. Unlike the capture failures, it
        // does not stop the configuration changes below.
        try {
            host.views.configurationViews.applyState(session, true)
        } catch (e: Exception) {
            handleFailure(host, e, Strings.ERROR_PROJECT_INVALID)
        }
        // remove the configurations replaced by the new state
        val removesFurnitures: Boolean
        // removesFurnitures is true only for actions that change furniture and are not additive.
        // When it is true, this call ends after the removal step.
        if (!session.currentAction.changesFurnitures()) {
            removesFurnitures = false
        } else {
            val toRemove = ArrayList<Configuration>()
            removesFurnitures = !session.currentAction.isAdditive
            // A clean action removes every configuration of the current project. Otherwise only
            // the room configuration is removed, and only when canDisplayRoom allows it.
            if (session.currentAction.isClean) {
                toRemove.addAll(host.projectState.currentState.project.allConfigurations())
            } else {
                val roomConfiguration = host.projectState.currentState.project.roomConfiguration(false)
                if (roomConfiguration != null && canDisplayRoom(host.projectState.mode3d, host.projectState.currentState, session)) {
                    toRemove.add(roomConfiguration)
                }
            }
            // Negative actions also remove the configurations that the session lists for removal.
            if (session.currentAction.isNegative) {
                toRemove.addAll(session.configurationsToRemove)
            }
            val replacement = session.currentAction.isReplacement
            if (toRemove.isNotEmpty()) {
                // One removeModel call per configuration, each with the replacement flag. Only the
                // last call receives ArSaveTask, which carries the session and removesFurnitures;
                // the others receive AddLoadedPartTask.
                for (i in 0 until toRemove.size) {
                    val instanceId = toRemove[i].instanceId()
                    if (i == toRemove.size - 1) {
                        MaskSaver.removeModel(
                            null,
                            instanceId,
                            -1L,
                            replacement,
                            ArSaveTask(this, host, session, instanceId, removesFurnitures),
                            MaskSaver.ErrorCallback { e -> resetAndStart(host, e) },
                        )
                    } else {
                        MaskSaver.removeModel(
                            null,
                            instanceId,
                            -1L,
                            replacement,
                            AddLoadedPartTask(session, instanceId),
                            MaskSaver.ErrorCallback { e -> resetAndStart(host, e) },
                        )
                    }
                }
            } else if (removesFurnitures) {
                // Nothing to remove but the action is not additive, so the session is applied at
                // once.
                applyState(host, session)
            }
        }
        // When furniture is removed, the method stops here and starts no model load itself.
        if (removesFurnitures) {
            return
        }
        // Only additive furniture changes load models. Every other action ends in applyState
        // below.
        if (session.currentAction.isAdditive && session.currentAction.changesFurnitures()) {
            val toLoad = host.projectState.modelSelection
            if (toLoad.hasItems) {
                // Counts this load for applyState and handleFailure. The max keeps a negative
                // count from hiding the load, so -1 becomes 1 instead of 0.
                loadingCount = Math.max(0, loadingCount) + 1
                val addedConfigurations = ArrayList<Configuration>()
                // When the room is shown and the current room differs from the room of the
                // session, a copy of the current room is kept so handleLoadError can add it back.
                if (canDisplayRoom(host.projectState.mode3d, host.projectState.currentState, session)) {
                    val roomConfiguration = host.projectState.currentState.project.roomConfiguration(false)!!
                    if (roomConfiguration != session.project.roomConfiguration(false)) {
                        addedConfigurations.add(host.projectState.currentState.project.roomConfiguration(false)!!.copy())
                    }
                }
                if (toLoad.hasModels()) {
                    val replacement = session.currentAction.isReplacement
                    // When parametric models are also present, the plain model load gets no
                    // completion listener. Only PartModelsLoadedAction below is passed as a
                    // completion action.
                    val onModelsLoaded =
                        if (!toLoad.hasParametrics()) ModelsLoadedAction(this, host, session) else null
                    // A failure while preparing sources stops the load: a copy of the session with
                    // no configurations is applied, and ERROR_ON_MODEL is reported.
                    try {
                        describeCurrentItem(host, toLoad.models)
                    } catch (e: Exception) {
                        // Every configuration is removed from the copy before it is applied.
                        val emptySession = session.copy()
                        for (configuration in emptySession.project.allConfigurations()) {
                            emptySession.project.removeConfiguration(configuration.instanceId())
                        }
                        applyState(host, emptySession)
                        handleFailure(host, e, Strings.ERROR_ON_MODEL)
                        return
                    }
                    val errorCallback =
                        MaskSaver.ErrorCallback { e ->
                            handleLoadError(host, e, Strings.ERROR_ON_MODEL, session, addedConfigurations)
                        }
                    try {
                        CommandService.loadModels(
                            toLoad.models,
                            replacement,
                            onModelsLoaded?.let { MaskSaver.ModelLoadListener(it) },
                            errorCallback,
                        )
                    } catch (e: FileNotFoundException) {
                        errorCallback.onError(e)
                    }
                }
                // Parametric models load through loadPartModels, in addition to any plain models
                // started above.
                if (toLoad.hasParametrics()) {
                    val errorCallback =
                        MaskSaver.ErrorCallback { e ->
                            handleLoadError(host, e, Strings.ERROR_ON_MODEL, session, addedConfigurations)
                        }
                    try {
                        CommandService.loadPartModels(
                            toLoad.parametrics,
                            PartModelsLoadedAction(this, host, session),
                            errorCallback,
                        )
                    } catch (e: FileNotFoundException) {
                        errorCallback.onError(e)
                    }
                }
            } else {
                // The additive action has nothing selected to load, so the session is applied
                // straight away, which also lowers loadingCount.
                applyState(host, session)
            }
            return
        }
        // Reached only by actions that change no furniture.
        applyState(host, session)
    }

    /**
     * Marks each given part with an error action chosen from the two flags, and recomputes state
     * during part loads. Unless isNotification is set, it also shows a message picked by the type
     * of the error.
     */
    fun reportError(
        host: ConfiguratorHost,
        err: Throwable,
        instanceId: Long,
        furnitures: List<BasePart<*>>,
        chooserItem: PartChooserItem?,
        partLoading: Boolean,
        partUnloading: Boolean,
        isNotification: Boolean,
    ) {
        val configuration = host.projectState.currentState.project.getConfiguration(instanceId, true)
        for (f in furnitures) {
            // partLoading picks the 3D actions and partUnloading picks the unloading ones. true
            // and false give LOADING_IN_3D_ERROR, false and true give UNLOADING_FROM_CACHE_ERROR,
            // and both false give LOADING_FROM_CACHE_ERROR. configuration is passed as found, even
            // when it is null.
            host.projectState.handlePartAction(
                when {
                    partLoading ->
                        when {
                            partUnloading -> ConfiguratorState.PartAction.UNLOADING_IN_3D_ERROR
                            else -> ConfiguratorState.PartAction.LOADING_IN_3D_ERROR
                        }
                    else ->
                        when {
                            partUnloading -> ConfiguratorState.PartAction.UNLOADING_FROM_CACHE_ERROR
                            else -> ConfiguratorState.PartAction.LOADING_FROM_CACHE_ERROR
                        }
                },
                configuration,
                f,
                chooserItem,
            )
        }
        // Other states are left alone, so a failure reported while main models load does not move
        // state.
        if (state == ModelLoadState.LOADING_PART_DATA || state == ModelLoadState.LOADING_PARTS_IN_3D) {
            setCurrentScript(host)
        }
        if (!isNotification) {
            val report = ErrorReport(ErrorReport.ReportType.DISPLAYED, err, null)
            // The part list is attached to a silent crash report, separate from the displayed
            // report built above.
            CrashReporter.silent(err).addFurnitureParts(furnitures)
            // The first matching check decides the message, and anything unmatched gets
            // ERROR_ON_ELEMENT. AccessoryNoRoomException also marks the report with noRoom().
            when {
                err is AccessoryException ->
                    report.errorInfo.message = Model.instance().text(Strings.ERROR_ON_ACCESSORY)
                err is AccessoryNoRoomException -> {
                    report.noRoom()
                    report.errorInfo.message = Model.instance().text(Strings.ERROR_ON_ACCESSORY_NO_ROOM)
                }
                DownloadErrors.isDownloadError(err) ->
                    report.errorInfo.message = Model.instance().text(Strings.ERROR_ON_ELEMENT_DOWNLOAD)
                StorageErrors.isNotEnoughSpace(err) ->
                    report.errorInfo.message = Model.instance().text(Strings.ERROR_ON_ELEMENT_NOT_ENOUGH_SPACE)
                else -> report.errorInfo.message = Model.instance().text(Strings.ERROR_ON_ELEMENT)
            }
            AppController.reporter().report(report.errorInfo)
            // Also invalidates the part chooser selection as a refresh target through the
            // reporter.
            AppController.reporter().invalidate(RefreshTarget.PART_CHOOSER_SELECTION)
        }
    }

    /**
     * A Pixmap is built from the mask image only when the mask is valid. Mask application errors
     * are reported silently.
     */
    fun takeScreenshotOf(capture: BaseCapture) {
        val mask = capture.mask()
        MaskSaver.applyMask(
            null,
            MaskSaver.ErrorCallback { throwable ->
                AppController.reporter().report(ErrorReport.ErrorInfo(ErrorReport.ReportType.SILENT, throwable))
            },
            if (mask.isValid()) Pixmap(FileHandle(capture.mask().maskAsImage)) else null,
        )
    }

    /**
     * Shared failure handling: sets state according to the outstanding loads, posts a displayed
     * report and records the error with the script controller. It does not change loadingCount, so
     * callers that finish a load lower it first.
     */
    fun handleFailure(
        host: ConfiguratorHost,
        err: Throwable,
        message: Strings,
    ) {
        var errorMessage = message
        when {
            // handle last load generating error
            loadingCount <= 0 -> {
                // With no load outstanding, state is rebuilt from pending part events and the
                // loader is cancelled. Otherwise other loads still run, so state is set to
                // LOADING_IN_3D.
                setCurrentScript(host)
                host.loader.cancel()
            }
            else -> state = ModelLoadState.LOADING_IN_3D
        }
        // ModelNoRoomException replaces the message of the caller with the no-room text.
        if (err is ModelNoRoomException) {
            errorMessage = Strings.ERROR_ON_MODEL_NO_ROOM
        }
        // The message text is resolved inside the posted block from errorMessage, as chosen above.
        post {
            val report = ErrorReport.ErrorInfo(ErrorReport.ReportType.DISPLAYED, err)
            report.message = Model.instance().text(errorMessage)
            AppController.reporter().report(report)
        }
        host.scriptController.recordError(err)
    }

    /**
     * Called when parts are displayed in the 3D view: checks the state, updates
     * the configuration state, then stores the configuration
     */
    fun addLoadedPart(
        host: ConfiguratorHost,
        instanceId: Long,
        furnitures: List<BasePart<*>>,
        refEventType: PartChooserItem?,
    ) {
        // Runs when parts have been shown in 3D. Outside the two part loading states it only
        // reports silently and returns, leaving state unchanged. Otherwise it marks the parts
        // ADDED, stores and notifies the configuration, then recomputes state.
        if (state != ModelLoadState.LOADING_PART_DATA &&
            state != ModelLoadState.LOADING_PARTS_IN_3D
        ) {
            val err =
                IllegalStateException(
                    "ConfiguratorModel.onPartDisplayed() called when 3D state = " + state.toString(),
                )
            val report = ErrorReport(ErrorReport.ReportType.SILENT, err, null)
            CrashReporter.silent(err).addFurnitureParts(furnitures)
            AppController.reporter().report(report.errorInfo)
            return
        }

        val configuration =
            host.projectState.currentState.project.getConfiguration(instanceId, true)
        // A theme load is ended only for theme chooser items, and only when the configuration is
        // found.
        if (configuration != null && refEventType != null &&
            refEventType.type() == PartChooserItem.PartChooserItemType.THEME_ITEM
        ) {
            configuration.themeInstance().endLoadingFor(refEventType.theme())
        }
        // Each part gets an ADDED action, even when configuration is null.
        val iterator = furnitures.iterator()
        while (iterator.hasNext()) {
            val furniturePart = iterator.next()
            host.projectState.handlePartAction(ConfiguratorState.PartAction.ADDED, configuration, furniturePart, refEventType)
        }
        // Stored before listeners are notified. updateStorage looks the configuration up again by
        // instanceId.
        updateStorage(host, instanceId)
        when (configuration) {
            null -> Unit
            else -> host.projectState.notifyConfigurationChanged(configuration)
        }
        // State becomes DISPLAYED here when no cache or 3D events remain in willHappen.
        setCurrentScript(host)
    }

    /**
     * Reports a cache load failure and shows it to the user.
     */
    fun onPartLoadFailed(
        host: ConfiguratorHost,
        err: Throwable,
        instanceId: Long,
        furnitures: List<BasePart<*>>,
        chooserItem: PartChooserItem?,
    ) {
        reportError(host, err, instanceId, furnitures, chooserItem, false, false, false)
    }

    /**
     * Reports a cache unload failure. silent is passed as isNotification, so a silent failure
     * still updates the parts and state but shows no report and attaches nothing to a crash
     * report.
     */
    fun onPartUnloadFailed(
        host: ConfiguratorHost,
        err: Throwable,
        instanceId: Long,
        furnitures: List<BasePart<*>>,
        chooserItem: PartChooserItem?,
        silent: Boolean,
    ) {
        reportError(host, err, instanceId, furnitures, chooserItem, false, true, silent)
    }

    /**
     * Apply state
     *
     * @param configState State of configuration
     */
    fun applyState(
        host: ConfiguratorHost,
        configState: ConfigurationSession,
    ) {
        // Lowered on every call, whatever the state and including the error branch below. The
        // state then decides how the session is applied.
        loadingCount--
        when (state) {
            // Data phase: the session replaces the current state with load mode IDLE, and dataLoad
            // is started.
            ModelLoadState.LOADING_DATA -> {
                host.projectState.replaceState(configState)
                host.projectState.setLoadMode(
                    ConfigurationSession.ConfigurationAction.IDLE,
                )
                state = ModelLoadState.LOADING_DATA
                // Applied without its models: the data step fetches them for the 3D load.
                dataLoad.start(host)
            }
            // 3D phase: only the last outstanding load recomputes state, sets IDLE and completes
            // the loader. With other loads still counted, state stays LOADING_IN_3D. For example,
            // with two loads counted, the first applyState leaves the count at 1 and keeps
            // loading.
            ModelLoadState.LOADING_IN_3D -> {
                if (loadingCount <= 0) {
                    setCurrentScript(host)
                    host.projectState.setLoadMode(
                        ConfigurationSession.ConfigurationAction.IDLE,
                    )
                } else {
                    state = ModelLoadState.LOADING_IN_3D
                }
                if (loadingCount <= 0) {
                    host.loader.complete()
                }

                // POIC at startup only for a clean or replacing state, unless the banner forbids it
                fun enableFirstAnimation(): Boolean {
                    // Returns false unless POIC at startup is enabled and the action is clean or
                    // replacing.
                    if (!ModelConfiguration.isPOICAtStartupEnabled ||
                        !(configState.currentAction.isClean || configState.currentAction.isReplacement)
                    ) {
                        return false
                    }
                    val cfgMode = configState.computeConfiguratorMode()
                    // Mode NONE never enables it. With a single selected configuration, IN_APP
                    // mode also blocks it, as does a banner shown without the accessory chooser.
                    // With no single selection it is allowed.
                    if (cfgMode != ConfiguratorMode.NONE) {
                        val config =
                            configState.singleSelectedConfiguration
                        if (config != null) {
                            if (cfgMode == ConfiguratorMode.IN_APP) {
                                return false
                            }
                            val bannerMode = TopBannerRecap.bannerMode(config)
                            if (bannerMode.isBannerEnabled && !bannerMode.displayAccessoryChooser) {
                                return false
                            }
                        }
                    } else {
                        return false
                    }
                    return true
                }
                val canEnableFirstAnimation = enableFirstAnimation()
                when {
                    canEnableFirstAnimation -> {
                        // The interaction mode is set now, and the overlay POIC flag is set 500 ms
                        // later on the computation scheduler, inside a job named
                        // POIC_ENABLING_STARTUP.
                        CommandService.setInteractionMode(true, false)
                        host.jobs.launch("POIC_ENABLING_STARTUP") {
                            Completable
                                .complete()
                                .delay(500L, TimeUnit.MILLISECONDS, Schedulers.computation(), false)
                                .subscribe { host.overlay.setPoicEnabled(enabled = true) }
                        }
                    }
                    // Otherwise, in modes without a camera and only when the session needs a
                    // refresh, the interaction mode depends on the screenshot generator setting.
                    // In every other case it is left unchanged.
                    !host.projectState.mode3d.useCamera() && configState.needsRefresh ->
                        when {
                            ModelConfiguration.isScreenshotGenerator ->
                                CommandService.setInteractionMode(true, false)
                            else -> CommandService.setInteractionMode(false, true)
                        }
                }
                // The session replaces the current state after the interaction settings, whether
                // or not this was the last load.
                host.projectState.replaceState(configState)
                host.getPresenter().refreshToolbox()
            }
            else -> {
                // Any other state means the call came at the wrong time. There is only a silent
                // report, and loadingCount has already been lowered.
                val err =
                    IllegalStateException(
                        "ConfiguratorModel.onStateLoaded() called when model state = " + state.toString(),
                    )
                AppController.reporter().report(ErrorReport.ErrorInfo(ErrorReport.ReportType.SILENT, err))
            }
        }
    }

    /**
     * True only when both the current and the next session have a room configuration, the mode
     * displays rooms and the next action is additive.
     */
    fun canDisplayRoom(
        mode: Mode3d,
        oldState: ConfigurationSession,
        nextState: ConfigurationSession,
    ): Boolean {
        val roomConfiguration = nextState.project.roomConfiguration(false)
        return oldState.project.roomConfiguration(false) != null &&
                mode.displayRoomConfiguration() &&
                nextState.currentAction.isAdditive &&
                roomConfiguration != null
    }

    /**
     * Derives state from the pending events in projectState.willHappen. Any cache load or unload
     * gives LOADING_PART_DATA; failing that, any 3D load or unload gives LOADING_PARTS_IN_3D;
     * otherwise DISPLAYED. Cache events take priority over 3D events.
     */
    fun setCurrentScript(host: ConfiguratorHost) {
        // update loading from cache state
        var isStillLoading = false
        for (list in host.projectState.willHappen.values) {
            for (item in list) {
                val eventType = item.eventType
                if (eventType == ConfiguratorState.LoadEventType.LOADING_FROM_CACHE ||
                    eventType == ConfiguratorState.LoadEventType.UNLOADING_FROM_CACHE
                ) {
                    isStillLoading = true
                    // break leaves only the inner list, so later lists are still scanned, which
                    // does not change the result.
                    break
                }
            }
        }
        state =
            when {
                isStillLoading -> ModelLoadState.LOADING_PART_DATA
                else -> {
                    var isLoadingIn3D = false
                    for (list in host.projectState.willHappen.values) {
                        for (item in
                            list) {
                            val eventType = item.eventType
                            if (eventType == ConfiguratorState.LoadEventType.LOADING_IN_3D ||
                                eventType == ConfiguratorState.LoadEventType.UNLOADING_FROM_3D
                            ) {
                                isLoadingIn3D = true
                                break
                            }
                        }
                    }
                    when {
                        isLoadingIn3D -> ModelLoadState.LOADING_PARTS_IN_3D
                        else -> ModelLoadState.DISPLAYED
                    }
                }
            }
    }

    /**
     * Posted to the host. Unless models are displayed or only part loads are running, it reports
     * an unload failure. Otherwise it marks the part for unloading, then either runs the remove
     * callback at once or queues the removal.
     */
    fun removePart(
        config: PartRemovingData,
        immediate: Boolean,
    ) {
        post {
            val host = it
            // Evaluated on each call. It gives a one-element list, or an empty list when
            // config.part is null.
            val furnitureParts = { listOfNotNull(config.part) }

            if (state != ModelLoadState.DISPLAYED &&
                state != ModelLoadState.LOADING_PART_DATA &&
                state != ModelLoadState.LOADING_PARTS_IN_3D
            ) {
                onPartUnloadFailed(
                    host,
                    IllegalStateException(
                        "ConfiguratorModel.removePart() called when state = " + state.toString(),
                    ),
                    config.originalConfig.instanceId(),
                    emptyList(),
                    config.chooserItem,
                    config.silent,
                )
                return@post
            }

            state = ModelLoadState.LOADING_PART_DATA
            // config.part!! throws NullPointerException here when no part is given, after state
            // has already been set.
            host.projectState.handlePartAction(
                ConfiguratorState.PartAction.WILL_UNLOAD_FROM_CACHE,
                config.originalConfig,
                config.part!!,
                config.chooserItem,
            )
            val parts = LinkedHashSet<BasePart<*>>()
            val onRemoved = RemovePartsCallback(this@ConfiguratorModel, config, parts)
            // Immediate removal runs RemovePartsCallback inside the posted block, skipping both
            // the queue and PartUnloadCallback.
            if (immediate) {
                onRemoved.invoke(furnitureParts())
            } else {
                // PartUnloadCallback runs when the queued unload ends or is skipped. The Single
                // only emits the part list, and RemovePartsCallback acts on it in doOnSuccess.
                val onDone = PartUnloadCallback(host, parts, config)
                val partUnload: Single<*> =
                    Single
                        .just(furnitureParts())
                        .doOnSuccess { onRemoved.invoke(it) }
                        .doOnError(PartUnloadErrorHandler(this@ConfiguratorModel, config, parts))
                enqueue(host, partUnload, onDone)
            }
        }
    }

    /**
     * Drains the queue first, then resets both state fields, the load count and the controller.
     */
    override fun clear() {
        skipLoadsForCurrentLoadingState()
        loadState = Model3dState.NOT_LOADED
        state = ModelLoadState.ABSENT
        loadingCount = 0
        controller = null
    }

    /**
     * Load a pending configuration state
     *
     * @param pendingState state to load
     */
    fun loadState(pendingState: ConfigurationSession) {
        // Posted so the host is available. Any running data or 3D load is dropped and its loader
        // completed. Then the session becomes newState, breadcrumbs are logged, the loader starts
        // and takeScreenshot runs in a MODELS job.
        post {
            val host = it
            // Only LOADING_DATA and LOADING_IN_3D drop pending work. WAITING_FOR_3D and the part
            // states keep their queue.
            if (state == ModelLoadState.LOADING_DATA || state == ModelLoadState.LOADING_IN_3D) {
                skipLoadsForCurrentLoadingState()
                host.loader.complete()
            }
            host.projectState.newState = pendingState
            try {
                val event: MutableList<String> = ArrayList()
                // Any Throwable raised while building or adding breadcrumbs is swallowed, and the
                // load goes on.
                StateBreadcrumbs(pendingState).invoke(event)
                AppController.reporter().addBreadcrumbs(event)
            } catch (e: Throwable) {
                // breadcrumbs are best effort only
            }
            // Additive sessions hide their room configuration in modes that do not display rooms.
            if (pendingState.currentAction.isAdditive && !host.projectState.mode3d.displayRoomConfiguration()) {
                pendingState.project.hideRoomConfiguration()
            }
            // Set before takeScreenshot runs, so a direct applyState call from it finds
            // LOADING_DATA, unless state changes in between.
            state = ModelLoadState.LOADING_DATA
            // The completion callback of the loader marks the 3D model as LOADED.
            host.loader.start(host.projectState.mode3d) { loadState = Model3dState.LOADED }
            host.jobs.launch(Task.MODELS) { takeScreenshot(host, pendingState) }
        }
    }

    /**
     * Part load queue. [callback] is executed once the item is done or skipped.
     *
     * @param single an item to wait for
     * @param callback a callback executed when the item ends
     */
    fun enqueue(
        host: ConfiguratorHost,
        single: Single<*>,
        callback: (() -> Unit)?,
    ) {
        synchronized(pendingOperations) {
            pendingOperations.offer(Pair(single, callback))
            // Only the offer that makes the queue hold exactly one item starts it; later items wait
            // until the running one leaves and runPending takes the head. The offer and the size
            // check run under the queue lock, together with the removal of a finished item.
            if (pendingOperations.size == 1) {
                runPending(host, single, callback)
            }
        }
    }

    /**
     * Runs one queue item in a PARTS job by subscribing to its Single. On success, error or
     * disposal the item is removed and the next queued item starts. The callback runs on success
     * or error, but not on disposal.
     */
    fun runPending(
        host: ConfiguratorHost,
        single: Single<*>,
        callback: (() -> Unit)?,
    ) {
        // once done, the item leaves the queue and the next one is launched
        val passActions =
            mutableListOf<() -> Unit>({
                // Under the queue lock, the next item starts only if this item was still queued.
                // After skipLoadsForCurrentLoadingState empties the queue, nothing starts.
                synchronized(pendingOperations) {
                    if (pendingOperations.remove(Pair(single, callback))) {
                        // peek reads the new head without removing it. The head stays queued while
                        // it runs, so enqueue still sees a non-empty queue and does not start a
                        // second item.
                        val toLaunch = pendingOperations.peek()
                        if (toLaunch != null) {
                            runPending(host, toLaunch.first, toLaunch.second)
                        }
                    }
                }
            })
        // Runs the pass actions once and then clears them, so later success, error or dispose
        // signals cannot advance the queue twice.
        val endOfRunningPassAction = {
            for (action in passActions) {
                action.invoke()
            }
            passActions.clear()
        }
        // Cleared after its first run, so this list fires the callback at most once.
        val callbacks = mutableListOf<() -> Unit>({ callback?.invoke() })
        val callbackAction = {
            for (action in callbacks) {
                action.invoke()
            }
            callbacks.clear()
        }
        host.jobs.launch(Task.PARTS) {
            val toSubscribe = single
            toSubscribe
                .doOnDispose {
                    callbacks.clear()
                    endOfRunningPassAction.invoke()
                }.subscribe(
                    {
                        callbackAction.invoke()
                        endOfRunningPassAction.invoke()
                    },
                    {
                        callbackAction.invoke()
                        endOfRunningPassAction.invoke()
                    },
                )
        }
    }

    /**
     * Writes the configuration with this instanceId to the configuration store. Nothing is written
     * when it is not found.
     */
    fun updateStorage(
        host: ConfiguratorHost,
        instanceId: Long,
    ) {
        val configuration = host.projectState.currentState.project.getConfiguration(instanceId, true)
        if (configuration != null) {
            // DataLayer.instance!! throws NullPointerException if no data layer is set.
            DataLayer.instance!!.configurationStore().insertConfiguration(configuration)
        }
    }
}
