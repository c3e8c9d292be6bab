/*
 * Runs a bound Android service that syncs local data in three stages: each API endpoint is
 * refreshed in DownloadManager order, a post process runs, then missing files are downloaded. It
 * can also wipe everything for a logout. Clients bind through serviceBinder to start or stop work,
 * read progress and register one Callback that receives progress, messages, errors and completion.
 * Shared flags (currentEndpoint, documentsStep, postProcessPending, apiDownloadRunning,
 * postProcessRunning, downloadRunning) record the active stage. startDownload reads them to
 * resume, onDownloadFailure uses them to choose between an immediate retry, a countdown retry or
 * none, and onDownloadComplete or stopAndCleanup reset them.
 */
package com.talrerel.quadenix.android.services

import android.app.Service
import android.content.Intent
import android.database.sqlite.SQLiteConstraintException
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import android.os.StatFs
import android.text.format.DateUtils
import android.util.Log

import app.secure.prefs.AppParameters
import app.cache.BaseModel
import app.cache.Callback
import api.connection.ApiCallBuilder
import app.lib.core.android.api.Api
import app.lib.core.android.api.CurrentDateMapper
import app.lib.core.android.api.RemovedIdsRequest
import app.lib.core.android.api.UpdatedRowsRequest
import api.connection.ApiConnection
import app.cache.download.DownloadNotification
import app.support.ErrorMapper
import app.support.toReport
import app.catalog.tasks.UserInfoCache
import app.data.db.DataLayer
import app.download.DocumentFilters
import app.lib.core.shared.data.access.MissingFilesOnSubscribe
import app.configuration.bridge.LoadDepth
import app.core.ComponentAccess
import app.database.tables.CacheLoader
import app.cache.manager.CacheState
import app.cache.manager.CacheManager
import app.lib.core.shared.database.tables.cache.IdsOnSubscribe
import app.download.EndpointDownload
import app.download.DownloadManager
import app.lib.core.shared.logic.download.DownloadProgressListener
import app.download.DownloadState
import app.download.runPostProcess
import app.lib.core.shared.logic.download.PairZipper
import app.lib.core.shared.logic.download.RemoveRowsMapper
import app.lib.core.shared.logic.download.ServiceDownloadListener
import app.lib.core.shared.logic.errors.AbortedException
import app.exception.CodedException
import app.exception.CodedWrapperException
import app.exception.ErrorUnwrapper
import app.lib.core.shared.logic.errors.NotEnoughSpaceException
import app.exception.StrictTypeException
import app.lib.core.shared.logic.errors.UnrecoverableException
import app.crash.report.CrashReporter
import app.lib.core.shared.logic.report.ErrorReporter
import app.configurator.load.AssetDownloader
import app.configurator.load.CancelAllJobsAction
import app.configurator.load.ConfiguratorMapper
import app.configurator.load.CallbackSubmitter
import app.errors.ErrorHandler
import app.configurator.load.JobRegistry
import app.lib.core.shared.logic.tasks.ListTransformers
import app.lib.core.shared.logic.tasks.Subscriptions
import com.talrerel.quadenix.core.utils.ValuePair
import app.text.util.callback.ProjectCallback

import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.enums.api.ApiCallMode
import com.talrerel.quadenix.core.model.enums.api.ApiType
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.exceptions.BadVersionException
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import com.talrerel.quadenix.core.model.objects.server.Date

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.math.BigDecimal
import java.util.ArrayList

/**
 * Implements ErrorReporter through onError and DownloadProgressListener through onProgress.
 * startFilesDownload hands this service to a ServiceDownloadListener, so file byte progress comes
 * back into onProgress.
 */
class CacheService
    : Service(), ErrorReporter, DownloadProgressListener {
    // Keys for Subscriptions.start: FILES for the file stage and LOGOUT for the wipe. The API
    // stage uses the endpoint itself as its key.
    enum class DownloadTarget {
        FILES, LOGOUT
    }

    // Every getter reads the service's fields directly. Clients therefore see whatever the last
    // progress, reset or completion call wrote.
    private val serviceBinder = object : BaseModel.Stub() {
        // Reports resumability, not only activity. During the API stage it is true only when
        // FULL_DOWNLOAD is set or cached JSON is enabled.
        override fun isInProgress(): Boolean = isDownloadNeeded

        override fun getProgressText(): String? = this@CacheService.progressText

        override fun getProgressTitle(): String? = this@CacheService.progressTitle

        override fun getProgressValue(): Int = this@CacheService.progressValue

        override fun getProgressPercent(): Int = this@CacheService.progressPercent

        // Empty when no download runs, because setDownloadRunning(false) clears downloadMode.
        override fun getDownloadModeName(): String = downloadMode?.name ?: ""

        override fun isLogoutRequested(): Boolean = this@CacheService.logoutRequested

        override fun isDownloadPaused(): Boolean = this@CacheService.downloadPaused

        override fun isDownloadRunning(): Boolean = this@CacheService.downloadRunning

        override fun requestLogout() {
            this@CacheService.requestLogout()
        }

        // Only one callback is kept, so registering a second client replaces the first.
        override fun registerCallback(serviceCallback: Callback) {
            this@CacheService.serviceCallback = serviceCallback
        }

        // Clears only when the given callback is the one held, so a stale client cannot unregister
        // a newer one.
        override fun unregisterCallback(serviceCallback: Callback) {
            if (this@CacheService.serviceCallback == serviceCallback) this@CacheService.serviceCallback =
                null
        }

        // Pending countdown retries are dropped and the ten-minute failure window is closed first,
        // so a manual start never runs alongside a scheduled retry. valueOf throws
        // IllegalArgumentException for an unknown mode name, and the method otherwise always
        // returns true.
        override fun startDownload(downloadModeName: String): Boolean {
            mainHandler.removeCallbacksAndMessages(null)
            this@CacheService.firstFailureTime = null
            this@CacheService.startDownload(
                SplashScreenActivity.SplashscreenDownloadMode.valueOf(
                    downloadModeName
                )
            )
            return true
        }

        override fun stopAndClean(withTables: Boolean) {
            this@CacheService.stopAndCleanup(withTables)
        }

        // A remembered endpoint means an interrupted API stage, so the answer is true without
        // asking the store. Otherwise only FILES_TO_DOWNLOAD or NEEDS_POST_PROCESS return true;
        // OK, EMPTY and any other state return false.
        override fun needsDownload(downloadModeName: String): Boolean {
            if (currentEndpoint != null) return true

            val status: CacheState? =
                ComponentAccess.instance!!
                    .store.checkDownloadStatus(
                        SplashScreenActivity.SplashscreenDownloadMode.valueOf(downloadModeName).getDownloadMode(),
                        false
                    )
            return status === CacheState.FILES_TO_DOWNLOAD || status === CacheState.NEEDS_POST_PROCESS
        }
    }

    // Holds the running endpoint refresh or file download. stopAndCleanup and onDownloadFailure
    // call clear on it, and disposing the file download's subscription cancels all asset
    // downloads.
    private val apiDownloader = Subscriptions()
    // Kept apart from apiDownloader so stopping or failing a sync does not touch a logout in
    // progress. It is cleared only in onTaskRemoved and onDestroy.
    private val logoutDownloader = Subscriptions()
    // Runs the post-process coroutine on the main scope. CancelAllJobsAction cancels its jobs on
    // stop and failure, and onDestroy cancels the whole scope.
    private val downloadScope = JobRegistry(MainScope())

    // The client may live in another process, so every call on it is wrapped for RemoteException.
    internal var serviceCallback: Callback? = null
    private var notifier: DownloadNotification? = null
    // Holds the countdown runnables of scheduleRetry. removeCallbacksAndMessages(null) in the
    // binder's startDownload and in stopAndCleanup cancels the whole chain.
    private val mainHandler = Handler()
    // Set to the failure time by onDownloadFailure. startDownload drops a remembered endpoint when
    // that failure is over an hour old, then clears this before the API stage starts again.
    private var downloadStartTime: Long? = null
    // Start of the ten-minute window in which failures still get a countdown retry. Null means no
    // window is open.
    private var firstFailureTime: Long? = null

    // Mirrors of the last published progress, served by the binder getters. progressPercent is in
    // tenths of a percent: 1000 is complete, and progressText shows it divided by 10.
    private var progressText: String? = null
    private var progressTitle: String? = null
    private var progressValue: Int = 0
    private var progressPercent: Int = 0
    // True from requestLogout until the wipe's completion handler runs.
    internal var logoutRequested: Boolean = false
    // Set by updateSyncProgress for step-based messages and cleared by onProgress when bytes flow
    // or by resetProgress.
    private var downloadPaused: Boolean = false
    private var downloadRunning: Boolean = false
    private var downloadMode: SplashScreenActivity.SplashscreenDownloadMode? = null

    // Counts immediate retries in a row. onDownloadFailure caps it at 3 and resets it when it
    // falls back to countdown or reporting; stopAndCleanup also resets it.
    internal var retryCount = 0
    // Set only when startDownload takes the full API branch. It is cleared after the last
    // endpoint, after the post process, on failure and on completion. It decides resumability and
    // whether failure or stop deletes endpoint tables.
    internal var apiDownloadRunning: Boolean = false
    // True from startPostProcess until onDownloadFailure or onDownloadComplete clears it. A
    // successful post process leaves it set.
    private var postProcessRunning: Boolean = false
    // Stays true until runPostProcess returns successfully, so an interrupted start resumes with
    // the post process instead of the endpoints.
    private var postProcessPending: Boolean = false
    // Endpoint being refreshed. A non-null value after an interruption is the point the next start
    // resumes from.
    internal var currentEndpoint: APIEndpoint? = null
    // True once the file stage has begun. prepareDownloadStep picks the post-process or documents
    // progress layout from it, and startDownload uses it to let FORCE_UPDATE go on with files.
    internal var documentsStep: Boolean = false

    // The wipe runs inside Completable.fromAction with no scheduler, so it runs on the thread that
    // subscribes. deleteCurrentApi(null, true) asks for the full database deletion and clears
    // credentials. The completion handler then ends through onDownloadComplete, just as a finished
    // sync does.
    private fun requestLogout() {
        val startTime = System.currentTimeMillis()
        logoutRequested = true
        logoutDownloader.start(DownloadTarget.LOGOUT) {
            Completable.fromAction { deleteCurrentApi(null, true) }
                .subscribe {
                    Log.d("CacheService", "Logout done in " + (System.currentTimeMillis() - startTime) + " ms")
                    logoutRequested = false
                    onDownloadComplete()
                }
        }
    }

    // This is the shared end for a finished file download and a logout. It resets every stage flag
    // and all progress, zeroes the stored download size and drops the cached user info. It then
    // tells the callback, or, with no reachable client, shows a finished notification and stops
    // the service itself.
    internal fun onDownloadComplete() {
        setDownloadRunning(false)
        apiDownloadRunning = false
        postProcessRunning = false
        postProcessPending = false
        // Nothing is left to resume, after a download as after a logout's wipe.
        currentEndpoint = null
        documentsStep = false
        resetProgress()
        AppParameters.setDownloadSizeId(0L)
        (DataLayer.instance!![DataLayer.DataType.USER_INFOS] as UserInfoCache).setUserInfo(null)

        // Only a successful onDone counts. A RemoteException falls through to the notification
        // path, as if no client were bound.
        var callbackNotified = false
        if (serviceCallback != null) {
            try {
                serviceCallback!!.onDone()
                callbackNotified = true
            } catch (e: RemoteException) {
            }
        }

        // With a client informed, the notification is simply stopped. Otherwise it becomes a
        // dismissible, non-ongoing notification with a full bar of 1000 of 1000.
        if (callbackNotified) {
            notifier!!.stop(this, true)
        } else {
            val notifier = notifier!!
            notifier.inProgress = true
            // The builder is read and rebuilt under the notifier's lock, the same lock onError
            // takes. Notification id 1 is shared, so this replaces the progress notification.
            synchronized(notifier) {
                if (notifier.builder != null) {
                    notifier.builder!!.setContentTitle(zzds.a0(this, R.string.download_complete))
                        .setContentText("").setProgress(1000, 1000, false).setAutoCancel(true)
                        .setOngoing(false)
                    with(notifier) { getNotificationManager() }.notify(1, notifier.builder!!.build())
                }
            }
            with(notifier) { stopForegroundCompat(false) }
            // No client will stop the service in this branch, so it stops itself.
            stopSelf()
        }
    }

    // Countdown retry. It is called with step 0 and reports a non-fatal CodedException whose
    // errorCode holds the seconds left: 10, 9 and so on down to 1. It then calls itself one second
    // later with step + 1. At step 10 the wait is 0, so it posts onStart and startDownload(mode),
    // about ten seconds after the first call.
    private fun scheduleRetry(mode: SplashScreenActivity.SplashscreenDownloadMode, step: Int) {
        val wait = 10 - step
        val message = StringBuilder("Automatic retry for : ")
        // The log line names the endpoint during the API stage, the post process, or otherwise the
        // file stage. It is only logged when the retry actually fires.
        if (apiDownloadRunning && currentEndpoint != null) {
            message.append(currentEndpoint!!.name)
        } else if (postProcessRunning) {
            message.append("Post process")
        } else {
            message.append("File download\u00B2")
        }
        val stringMessage = message.toString()

        when (wait) {
            0 -> mainHandler.post(Runnable {
                Log.d("CacheService", stringMessage)
                if (serviceCallback != null) {
                    try {
                        serviceCallback!!.onStart()
                    } catch (e: RemoteException) {
                        CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, e).report()
                        e.printStackTrace()
                    }
                }
                startDownload(mode)
            })
            else -> {
                val delayError = CodedException("Retrying error, step $step")
                delayError.errorCode = wait
                notifyCallbackError(delayError, false)

                mainHandler.postDelayed({ scheduleRetry(mode, step + 1) }, DateUtils.SECOND_IN_MILLIS)
            }
        }
    }

    // Whether an interrupted download can be resumed instead of started again
    private val isDownloadNeeded: Boolean
        get() = if (apiDownloadRunning) {
            // During the API stage, resuming is allowed only if FULL_DOWNLOAD is set or cached
            // JSON is enabled. Outside it, a running post process or download is enough.
            AppParameters
                .getBoolean(this, "FULL_DOWNLOAD") || Model.controller().isCachedJsonEnabled
        } else {
            postProcessRunning || downloadRunning
        }

    override fun onCreate() {
        // The notifier is created before anything else runs. Every notifier!! in this class
        // depends on it.
        notifier = DownloadNotification(this)
        super.onCreate()

        Log.d("CacheService", "Service created")
    }

    override fun onBind(intent: Intent): IBinder {
        return serviceBinder
    }

    // Start intents carry no work here; all work begins through the binder. START_REDELIVER_INTENT
    // asks the system to recreate the service and redeliver the last intent if it is killed.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_REDELIVER_INTENT
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        Log.d("CacheService", "Service task removed")

        // The full wipe runs only if a download was running and the required data is still EMPTY.
        // Otherwise stopAndCleanup keeps the tables and removes at most the current endpoint's
        // data, so the next start can resume.
        val restartDownload =
            if (downloadRunning) ComponentAccess.instance!!.store.checkDownloadStatus(
                LoadDepth.REQUIRED,
                true
            ) === CacheState.EMPTY else false
        stopAndCleanup(restartDownload)

        logoutDownloader.clear()
        super.onTaskRemoved(rootIntent)
    }

    // Mirrors onTaskRemoved, then cancels the coroutine scope so no post process outlives the
    // service.
    override fun onDestroy() {
        Log.d("CacheService", "Service destroyed")

        val restartDownload =
            if (downloadRunning) ComponentAccess.instance!!.store.checkDownloadStatus(
                LoadDepth.REQUIRED,
                true
            ) === CacheState.EMPTY else false
        this.stopAndCleanup(restartDownload)

        logoutDownloader.clear()

        downloadScope.scope.cancel()

        super.onDestroy()
    }

    // Reports first, then turns the notification into a dismissible failure notice with no
    // progress bar (0, 0). It uses id 1, so it replaces the progress notification.
    override fun onError(report: CrashReporter.ReportConfig) {
        report.report()

        val notifier = notifier!!
        notifier.inProgress = false
        synchronized(notifier) {
            if (notifier.builder != null) {
                notifier.builder!!.setContentTitle(zzds.a0(this, R.string.download_failed))
                    .setContentText("").setProgress(0, 0, false).setAutoCancel(true)
                    .setOngoing(false)
                with(notifier) { getNotificationManager() }.notify(1, notifier.builder!!.build())
            }
        }
    }

    // Byte progress from the file download. It is ignored when no download is running, and it
    // marks the download as active again (not paused).
    override fun onProgress(downloaded: Long, total: Long, progress: Int) {
        if (downloadRunning) {
            val useEstimatedDownload = DownloadState.useDocumentSizes

            val title = zzds.a0(this, R.string.synchronization)
            downloadPaused = false
            progressTitle = title

            progressPercent = progress

            // Estimated mode shows a percentage, truncated by integer division: progress 455 gives
            // "45%". Classic mode shows megabytes to one decimal place: 5242880 of 20971520 bytes
            // gives "5.0 / 20.0" followed by the megabyte label.
            progressText =
                if (useEstimatedDownload) ((progressPercent / 10).toString() + "%") else {
                    val totalMb: String =
                        BigDecimal(total.toDouble() / (1024 * 1024)).setScale(1, BigDecimal.ROUND_HALF_UP)
                            .toPlainString()
                    val downloadedMb: String =
                        BigDecimal(downloaded.toDouble() / (1024 * 1024)).setScale(
                            1,
                            BigDecimal.ROUND_HALF_UP
                        )
                            .toPlainString()
                    StringBuilder(downloadedMb).append(" / ").append(totalMb).append(" ")
                        .append(zzds.a0(this, R.string.megabyte)).toString()
                }

            if (serviceCallback != null) {
                try {
                    serviceCallback!!.onProgress(
                        title,
                        progressText,
                        progress
                    )
                } catch (e: RemoteException) {
                }
            }

            // progressText was assigned just above, so the !! cannot fail here.
            notifier!!.updateProgress(this, title, progressText!!, progress)
        }
    }

    // Picks the stage from the flags. It is API unless documentsStep is set, POST_PROCESS when
    // documentsStep and postProcessPending are both set, and DOCUMENTS otherwise. It then primes
    // DownloadState's counters for that stage and returns the progress to start from. The values
    // are written into the Stage2 enum constants, so they are global state.
    private fun prepareDownloadStep(
        savedDocumentSize: Long?,
        alreadyDownloadedDocuments: Long?
    ): Int {
        val step: DownloadState.Stage2
        if (!documentsStep) {
            // Resumes at the remembered endpoint or at the first one. first() throws if
            // DownloadManager has no endpoints.
            DownloadState.Stage2.API.nextEndpoint = currentEndpoint ?: DownloadManager.endpoints.first()
            step = DownloadState.Stage2.API
        } else if (postProcessPending) step = DownloadState.Stage2.POST_PROCESS
        else {
            DownloadState.Stage2.DOCUMENTS.savedDocumentSize = savedDocumentSize
            DownloadState.Stage2.DOCUMENTS.alreadyDownloadedDocuments = alreadyDownloadedDocuments
            step = DownloadState.Stage2.DOCUMENTS
        }

        val updating = downloadMode!!.isUpdate
        val alreadyMinimalMode = AppParameters.getBoolean(this, "FULL_DOWNLOAD")
        // With a non-update mode and FULL_DOWNLOAD set, minimalMode is false. Only then, with
        // cached JSON on and depth REQUIRED_WITH_MINIMAL_DATA, does the estimated document-size
        // mode apply.
        val minimalMode = updating or !alreadyMinimalMode
        val forceFullModelUpdate = downloadMode!!.getDownloadMode()

        val cached = Model.controller().isCachedJsonEnabled
        DownloadState.useDocumentSizes =
            !minimalMode and cached and (forceFullModelUpdate === LoadDepth.REQUIRED_WITH_MINIMAL_DATA)

        // Classic mode needs the sizes prepared. Estimated mode skips this step.
        if (!DownloadState.useDocumentSizes) {
            DownloadState.prepareSizes()
        }
        when (step) {
            DownloadState.Stage2.API -> {
                DownloadState.updateApiSteps(
                    step.nextEndpoint
                        ?: throw IllegalArgumentException("Cannot prepare download for api step without an endpoint to start with !")
                )
                DownloadState.progressRange = 0
                DownloadState.totalSize = 0L
                DownloadState.downloadedSize = 0L
                DownloadState.updateProgress()
            }
            DownloadState.Stage2.POST_PROCESS -> {
                DownloadState.totalSteps = DownloadState.stepSize.toInt()
                DownloadState.progressRange = 0
                DownloadState.totalSize = 0L
                DownloadState.downloadedSize = 0L
                DownloadState.updateProgress()
            }
            DownloadState.Stage2.DOCUMENTS -> {
                DownloadState.totalSteps = DownloadState.stepSize.toInt()
                // Only the documents stage gets a range of 10 and starts from the saved total and
                // downloaded bytes. The API and post-process stages start from zero sizes.
                DownloadState.progressRange = 10
                DownloadState.totalSize = step.savedDocumentSize ?: 0L
                DownloadState.downloadedSize = step.alreadyDownloadedDocuments ?: 0L
                DownloadState.updateProgress()
            }
        }

        DownloadState.logState("Prepare download : " + (if (DownloadState.useDocumentSizes) "Use estimated mode" else "Use classic mode"))

        return DownloadState.getCurrentProgress(step === DownloadState.Stage2.DOCUMENTS)
    }

    // With an endpoint, resets DownloadState's API steps to it and passes that endpoint's cache
    // type to the store. An endpoint missing from endpointStages passes null. With null, it sets
    // FULL_DOWNLOAD and asks for the user table too; the log calls this deleting the full
    // database. Store errors are reported silently through onError.
    private fun deleteCurrentApi(currentEndpoint: APIEndpoint?, resetConnectedUser: Boolean) {
        // Sends the next prepareDownloadStep back to the API stage.
        documentsStep = false

        Log.d(
            "CacheService",
            if (currentEndpoint != null) "Delete current api (" + currentEndpoint.name + ")" else "Deleting full database"
        )

        if (currentEndpoint == null) {
            AppParameters
                .setBoolean(this, "FULL_DOWNLOAD", true)
        }

        val errorReporter =
            object : ProjectCallback<Throwable> {
                override fun call(throwable: Throwable) {
                    onError(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, throwable))
                }
            }

        val deleteUserTable = (currentEndpoint == null)
        var toApiMode: CacheManager.CacheType? = null
        if (currentEndpoint != null && DownloadManager.endpointStages
                .containsKey(currentEndpoint)
        ) {
            DownloadState.updateApiSteps(currentEndpoint)
            toApiMode = DownloadManager.endpointStages[currentEndpoint]
        }
        ComponentAccess.instance!!
            .store.loadSafely(deleteUserTable, toApiMode, errorReporter)

        // Credentials, cached user info and the API connection are reset only on a full wipe that
        // asks for it. That happens on logout, stopAndCleanup(true) and a StrictTypeException
        // failure.
        if (currentEndpoint == null && resetConnectedUser) {
            Log.d("CacheService", "Reseting connected user")
            AppParameters.clearCredentials()
            (DataLayer.instance!![DataLayer.DataType.USER_INFOS] as UserInfoCache).setUserInfo(null)
            ApiConnection.reset()
        }
    }

    private fun startApiDownload(downloadMode: SplashScreenActivity.SplashscreenDownloadMode) {
        // Clears the cached server date, so each server-diff refresh in this run fetches a fresh
        // one through Api.getCurrentDate.
        Date.clearCache()
        // The tables an update keeps are those downloaded before this run, as each endpoint asks.
        DownloadManager.getInstance().serverDiffConfiguration.replaceAll { type, _ -> DownloadManager.getEndpointState(type.endpoint).isDownloaded }

        // True when an endpoint or a post process was remembered. It is passed to every endpoint
        // refresh in this run.
        val resumeDownload = (currentEndpoint != null) || postProcessPending
        val endpoint: APIEndpoint? =
            if (postProcessPending) null else (currentEndpoint) ?: DownloadManager.endpoints[0]

        // The sizes matter only for the documents stage, which this path never selects.
        val progress = prepareDownloadStep(0L, 0L)

        if (postProcessPending) {
            startPostProcess(downloadMode)
            updateSyncProgress(false, progress)
        } else {
            updateSyncProgress(false, progress)
            refreshEndpoint(
                downloadMode,
                DownloadManager.getEndpointState(endpoint!!),
                resumeDownload
            )
        }
    }

    // Clears what the binder getters report as text, title and percent, and leaves the paused
    // state off.
    private fun resetProgress() {
        downloadPaused = false
        progressTitle = null
        progressPercent = 0
        progressText = null
    }

    // Publishes step-based progress from 0 to 1000 and marks the download paused between byte
    // transfers. For example, progress 350 shows "35%". readyToUse restarts the notification and
    // reports 0 as progressValue; otherwise the notification bar shows the progress.
    internal fun updateSyncProgress(readyToUse: Boolean, progress: Int) {
        if (downloadRunning) {
            val progressTitle = zzds.a0(this, R.string.synchronization)
            downloadPaused = true
            this.progressTitle = progressTitle
            progressPercent = progress
            progressText = (progressPercent / 10).toString() + "%"
            if (serviceCallback != null) {
                try {
                    serviceCallback!!.onMessage(
                        progressTitle,
                        progressText,
                        progress
                    )
                } catch (e: RemoteException) {
                }
            }

            val notificationProgress: Int
            if (readyToUse) {
                notifier!!.start(this, progressTitle)
                notifier!!.inProgress = false
                notificationProgress = 0
            } else {
                notificationProgress = progress
                notifier!!.updateProgress(this, progressTitle, "", progress)
            }

            progressValue = notificationProgress
        }
    }

    // Sends the throwable under THROWABLE_KEY together with the fatal flag. Each successful report
    // also stops the notification, including the non-fatal countdown messages from scheduleRetry.
    // If the client is absent or unreachable, onError reports the throwable and shows the failure
    // notification instead.
    internal fun notifyCallbackError(t: Throwable, fatal: Boolean) {
        if (serviceCallback != null) {
            try {
                val b = Bundle()
                b.putSerializable("THROWABLE_KEY", t)
                b.putBoolean("IS_FATAL_KEY", fatal)

                serviceCallback!!.onReport(b)

                notifier!!.stop(this, true)
            } catch (e: RemoteException) {
                onError(ErrorMapper.toReport(t, this))
            }
        } else {
            onError(ErrorMapper.toReport(t, this))
        }
    }


    // downloadMode is tied to the running state. Stopping clears it, which is why startDownload
    // sets the mode after this call.
    private fun setDownloadRunning(isRunning: Boolean) {
        downloadRunning = isRunning
        if (!isRunning) downloadMode = null
    }

    // Picks the stage from the store's status. NEEDS_POST_PROCESS resumes the post process through
    // startApiDownload, FILES_TO_DOWNLOAD or OK goes straight to files, and anything else runs the
    // full API stage. FORCE_UPDATE skips the first two branches unless the file stage had already
    // begun.
    private fun startDownload(mode: SplashScreenActivity.SplashscreenDownloadMode) {
        setDownloadRunning(true)
        downloadMode = mode
        val mandatoryStatus = ComponentAccess.instance!!.store.checkDownloadStatus(mode.getDownloadMode(), false)
        val useDocumentSizesForPath = documentsStep || (mode !== SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE)

        if (useDocumentSizesForPath && (mandatoryStatus === CacheState.NEEDS_POST_PROCESS)) {
            postProcessPending = true
            currentEndpoint = null

            startApiDownload(mode)
        } else if (useDocumentSizesForPath && (mandatoryStatus === CacheState.FILES_TO_DOWNLOAD || mandatoryStatus === CacheState.OK)) {
            startFilesDownload(mode)
        } else {
            AppParameters.setDownloadSizeId(0L)
            updateSyncProgress(true, 0)

            apiDownloadRunning = true

            // A remembered endpoint whose last failure is over an hour old is dropped, and the
            // full database is wiped without resetting the user. For example, a failure 65 minutes
            // ago restarts from the first endpoint, while one 30 minutes ago resumes.
            if (currentEndpoint != null && downloadStartTime != null && System.currentTimeMillis() - downloadStartTime!! > DateUtils.HOUR_IN_MILLIS) {

                currentEndpoint = null
                deleteCurrentApi(null, false)
            }

            // Cleared so that only the next failure sets the age used by the check above.
            downloadStartTime = null

            startApiDownload(mode)
        }
    }

    // Builds the file pipeline: missing files from the store are collected into one list,
    // optimized, mapped to downloads and submitted with a listener that reports back to this
    // service. Before subscribing, it checks the free cache space against the remaining size. It
    // also sets progress against the larger of the remaining and the previously stored total, so a
    // resumed run counts earlier bytes as done.
    private fun startFilesDownload(mode: SplashScreenActivity.SplashscreenDownloadMode) {
        currentEndpoint = null
        downloadStartTime = null
        documentsStep = true

        Model.files().clearFileCache()

        val downloadMode = mode.getDownloadMode()

        val cacheServiceDownloader = ServiceDownloadListener(this)

        val fileDataSource = ComponentAccess.instance!!.store.documents()

        // Size of the files that still have to be downloaded
        val remainingSize: Long = fileDataSource
            .getPendingDownloadSize(DocumentFilters.fileTypes(downloadMode), DocumentFilters.photoFileableTypes(downloadMode))
            .use { cursor -> if (cursor.moveToNext()) cursor.getLongOrZero(0) else 0L }

        // Nothing runs until the subscription below. BUFFER keeps every emitted file, and toList
        // waits for all of them before optimizing.
        val rawFiles =
            Flowable.create(MissingFilesOnSubscribe(fileDataSource, downloadMode), BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.computation())
        val optimizedFiles = rawFiles.toList().toFlowable()
            .compose(ListTransformers.OptimizedListTransformer())
        val downloads = optimizedFiles.map(ConfiguratorMapper).onBackpressureBuffer()
            .map(CallbackSubmitter(cacheServiceDownloader))
        val downloadStep = ValuePair(remainingSize, AssetDownloader.download(downloads, false))

        // totalSize never shrinks here. For example, with 30 MB downloaded of 120 MB and a range
        // of 10, the progress is 25% of 10, which is 2.
        DownloadState.totalSize = Math.max(downloadStep.first, DownloadState.totalSize)
        println("DownloadState : Set the document size to " + DownloadState.totalSize)
        val currentPercent =
            if (DownloadState.totalSize == 0L) 0.0 else DownloadState.downloadedSize.toDouble() * 100 / DownloadState.totalSize
        val maxPercent = DownloadState.progressRange.toDouble()
        DownloadState.computedProgress = Math.min(currentPercent * maxPercent / 100, maxPercent).toInt()

        val requiredSize: Long = downloadStep.first
        val cacheStat = StatFs(Model.files().directoryFor(DirectoryType.CACHE))
        // For example, 100 free blocks of 4096 bytes give 409600 bytes. A need of 500000 fails
        // with NotEnoughSpaceException, which onDownloadFailure never retries automatically.
        if (cacheStat.availableBlocksLong * cacheStat.blockSizeLong < requiredSize) {
            onDownloadFailure(
                NotEnoughSpaceException("Needed $requiredSize bytes")
            )
            return
        }

        // The larger of the remaining size and the size stored by an earlier run. With 200 MB
        // stored and 50 MB remaining, the total is 200 MB and 150 MB count as already downloaded.
        val existingDownloadSize =
            Math.max(
                requiredSize,
                AppParameters.preferences.getLong(
                    "DOWNLOAD_SIZE_ID",
                    0L
                )
            )

        val alreadyDownloadedBytes = prepareDownloadStep(
            existingDownloadSize,
            Math.max(0L, existingDownloadSize - requiredSize)
        )

        val existingFilesSize = Math.max(0L, existingDownloadSize - downloadStep.first)

        // When nothing counts as downloaded yet, the current total is stored for later runs and
        // the pending asset list is cleared.
        if (existingFilesSize <= 0L) {
            AppParameters
                .setDownloadSizeId(existingDownloadSize)

            AssetDownloader.pendingDownloads.clear()
        }

        // In classic mode an initial byte progress is shown at once. onProgress ignores it unless
        // a download is running.
        if (existingDownloadSize > 0L && !DownloadState.useDocumentSizes) {
            onProgress(existingFilesSize, existingDownloadSize, alreadyDownloadedBytes)
        }

        // Completion ends the sync through onDownloadComplete, and an error goes to
        // onDownloadFailure. Disposing the subscription cancels all asset downloads.
        apiDownloader.start(DownloadTarget.FILES) {
            downloadStep.second.subscribeOn(Schedulers.io())
                .doOnDispose { AssetDownloader.cancelAll() }
                .subscribe({ onDownloadComplete() }, { error -> onDownloadFailure(error) })
        }
    }

    // Runs DownloadManager.runPostProcess on the IO dispatcher and resumes on the main scope. On
    // success it clears the pending flags, publishes the returned steps as progress and starts the
    // file stage. Errors go through ErrorHandler, and a SILENCE action never reaches
    // onDownloadFailure.
    internal fun startPostProcess(mode: SplashScreenActivity.SplashscreenDownloadMode) {
        postProcessRunning = true
        // Set again so that an interrupted run resumes with the post process.
        postProcessPending = true
        Log.d("CacheService", "Starting post process...")

        downloadScope.scope.launch {
            try {
                val steps = withContext(Dispatchers.IO) {
                    DownloadManager.runPostProcess()
                }

                postProcessPending = false
                apiDownloadRunning = false
                updateSyncProgress(false, steps)

                Log.d("CacheService", "Post process finished")

                startFilesDownload(mode)
            } catch (cause: Throwable) {
                val action = ErrorHandler.handle(cause, false, -1)
                if (action.first != ErrorHandler.Action.SILENCE) {
                    onDownloadFailure(action.second)
                }
            }
        }
    }

    // Stops every job kind, pending retries and all asset downloads. With withTables, the resume
    // point is forgotten and a full wipe including credentials runs last. Otherwise, during the
    // API stage, only the current endpoint's data is deleted and currentEndpoint is kept, so the
    // next start resumes there.
    internal fun stopAndCleanup(withTables: Boolean) {
        setDownloadRunning(false)
        apiDownloader.clear()
        downloadScope.cancel(CancelAllJobsAction)
        mainHandler.removeCallbacksAndMessages(null)
        firstFailureTime = null
        AssetDownloader.cancelAll()
        retryCount = 0

        if (withTables) {
            currentEndpoint = null
            postProcessPending = false
        } else if (apiDownloadRunning) {
            val endpoint = currentEndpoint
            if (endpoint != null) {
                deleteCurrentApi(endpoint, true)
            }
        }

        notifier!!.stop(this, false)
        resetProgress()

        if (withTables) {
            deleteCurrentApi(null, true)
        }
    }

    // Records the failure time for the one-hour check in startDownload and cancels all jobs. It
    // then works on the root cause: it either retries at once, schedules a countdown or reports
    // the error. Only a StrictTypeException root cause, matched exactly, triggers a full wipe with
    // a user reset.
    internal fun onDownloadFailure(throwable: Throwable) {
        val failureTime = System.currentTimeMillis()
        downloadStartTime = failureTime
        apiDownloader.clear()
        downloadScope.cancel(CancelAllJobsAction)
        AssetDownloader.cancelAll()

        val mode = downloadMode
        val t: Throwable = ErrorUnwrapper.rootCause(throwable)
        val silent = StrictTypeException.isExactlyOf(t)
        // Read before the flags are reset, because isDownloadNeeded depends on downloadRunning,
        // apiDownloadRunning and postProcessRunning.
        val canResume = isDownloadNeeded
        resetProgress()
        val wasRunning = downloadRunning
        setDownloadRunning(false)

        var removeEndpoint = false
        // Without resumability the resume point is forgotten. removeEndpoint records that an
        // endpoint had been running.
        if (!canResume) {
            removeEndpoint = (currentEndpoint != null)
            currentEndpoint = null
            postProcessPending = false
        }

        if (silent) {
            deleteCurrentApi(null, true)
            currentEndpoint = null
            postProcessPending = false
        } else if (apiDownloadRunning) {
            deleteCurrentApi(currentEndpoint, false)
            if (removeEndpoint) currentEndpoint = DownloadManager.endpoints[0]
        }

        apiDownloadRunning = false
        postProcessRunning = false

        // A failure arriving after stopAndCleanup finds downloadRunning false, so it is neither
        // retried nor reported.
        if (wasRunning) {
            retryCount++

            val autoRetry = (t !is BadVersionException) && (t !is UnrecoverableException) && (t !is AbortedException)
                    && !((t is CodedWrapperException) && (t.code == 404))
                    && (t !is NotEnoughSpaceException) && (t !is StrictTypeException)
                    && (t !is SQLiteConstraintException)

            // An immediate retry needs a resumable state, a retryable error, a known mode and a
            // resume endpoint, at most three times in a row. The file stage sets currentEndpoint
            // to null, so its failures go to the countdown path.
            if (canResume && autoRetry && mode != null && currentEndpoint != null && retryCount <= 3) {
                startDownload(mode)
                ErrorMapper.toReport(t, applicationContext)
                    .report()
                Log.d("CacheService", "Retrying for : "
                        + currentEndpoint?.name
                        + " (retry no" + retryCount + ')')
            } else {
                retryCount = 0

                // The first failure of a burst opens the window. Here downloadStartTime equals
                // failureTime.
                if (canResume && firstFailureTime == null) {
                    firstFailureTime = downloadStartTime
                }

                // For example, a failure 4 minutes after the first one gets a countdown retry. One
                // at 11 minutes is sent as a flagged, non-fatal timeout, and automatic retries
                // stop. Non-retryable or non-resumable errors are reported as fatal.
                if (canResume && autoRetry && firstFailureTime?.let { failureTime - it < TEN_MINUTES_ERROR_TIMEOUT } == true) {
                    scheduleRetry(mode!!, 0)
                    t.printStackTrace()
                } else if (canResume && autoRetry) {
                    val delayError = CodedException(
                        "Automatic retry timeout", t
                    )
                    delayError.isFlagged = true
                    notifyCallbackError(delayError, false)
                } else {
                    notifyCallbackError(t, true)
                }
            }
        }
    }

    // Records the endpoint as the resume point and runs its refresh under apiDownloader, keyed by
    // the endpoint. Progress values go to updateSyncProgress on the main thread and errors to
    // onDownloadFailure. Completion moves on to the next endpoint, or to the post process after
    // the last one.
    internal fun refreshEndpoint(
        downloadMode: SplashScreenActivity.SplashscreenDownloadMode,
        endpointState: EndpointDownload,
        resumeDownload: Boolean
    ) {
        Log.d("CacheService", "Refreshing : " + endpointState.apiName)

        val endpoint = endpointState.endpoint
        currentEndpoint = endpoint
        documentsStep = false

        apiDownloader.start(endpoint) {
            val refresh: Flowable<Int>
            if (endpointState.hasServerDiff()) {
                Log.d("CacheService", "Using server diff for " + endpointState.apiName)
                // Reuses the cached server date when there is one. Otherwise it fetches the date
                // through Api.getCurrentDate.
                val cachedDate = Date.cachedDate()
                val dateSource: Flowable<Date> =
                    if (cachedDate != null) Flowable.just(cachedDate)
                    else Api.getCurrentDate(this).map(CurrentDateMapper)

                // endpointStages must hold this endpoint, or !! throws while the refresh is being
                // built.
                val lastUpdateTable =
                    ComponentAccess.instance!!.store.getCache(DownloadManager.endpointStages[endpointState.endpoint]!!)
                // Single.just reads the timestamp now, when the refresh is built, not when it is
                // subscribed. The same holds for updateLastDate below.
                val lastUpdate =
                    Single.just(ComponentAccess.instance!!.store.getLastRefreshTimestamp(lastUpdateTable.tableName)).cache()
                val ids = Single.create(IdsOnSubscribe(ComponentAccess.instance!!.store, lastUpdateTable.tableName))
                val data = Single.zip(ids, lastUpdate, PairZipper)
                // An endpoint using server diff must provide a remove call, or !! throws.
                val removeCall: ApiCall = endpointState.endpoint.toRemoveCall()!!
                val toRemoveData = data.flatMapPublisher(RemovedIdsRequest(removeCall, endpointState))

                val removeTable: CacheLoader =
                    ComponentAccess.instance!!.store.getCache(DownloadManager.endpointStages[endpointState.endpoint]!!)
                val removal = toRemoveData.flatMapCompletable(RemoveRowsMapper(removeTable))

                val updateTable =
                    ComponentAccess.instance!!.store.getCache(DownloadManager.endpointStages[endpointState.endpoint]!!)
                val updateLastDate =
                    Single.just(ComponentAccess.instance!!.store.getLastRefreshTimestamp(updateTable.tableName)).cache()
                // The removed rows are deleted before any updated rows are requested.
                val wholeProcess = removal.andThen(updateLastDate.flatMapPublisher(UpdatedRowsRequest(endpointState)))

                // The row source and date are supplied directly, so the ApiCall sets only the type
                // and the GET mode. Both boolean flags are true because this is the only call.
                refresh = DownloadManager.downloadEndpoint(
                    endpointState.endpoint,
                    ApiCall(ApiType.TALREREL, ApiCallMode.GET, null, null, null, null, null),
                    wholeProcess,
                    dateSource,
                    resumeDownload,
                    true,
                    true
                ).toFlowable()
            } else {
                Log.d("CacheService", "No server diff for " + endpointState.apiName)
                // Without server diff, each built call is downloaded with the current device time
                // in seconds as its date. The first and last calls are flagged by their index.
                val calls = ApiCallBuilder.buildCalls(
                    this,
                    endpointState
                )

                val convertedData = ArrayList<Single<Int>>()
                val currentDate = Flowable.just(Date(System.currentTimeMillis() / 1000))
                for (index in calls.indices) {
                    val data = calls[index]
                    convertedData.add(
                        DownloadManager.downloadEndpoint(
                            endpointState.endpoint,
                            data.first,
                            data.second,
                            currentDate,
                            resumeDownload,
                            index == 0,
                            index == calls.size - 1
                        )
                    )
                }
                // Single.concat subscribes to the calls in order, so each one starts only after
                // the previous one succeeds.
                refresh = Single.concat(convertedData)
            }

            refresh.observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { progress -> updateSyncProgress(false, progress) },
                    { error -> onDownloadFailure(error) },
                    {
                        val endpoints = DownloadManager.endpoints
                        val nextIndex = endpoints.indexOf(endpoint) + 1
                        // Endpoints are refreshed one after another in DownloadManager order.
                        // After the last one the post process runs, then the file stage.
                        if (nextIndex < endpoints.size) {
                            refreshEndpoint(
                                downloadMode,
                                DownloadManager.getEndpointState(endpoints[nextIndex]),
                                resumeDownload
                            )
                        } else {
                            // Cleared before the post process, so a post-process failure is not
                            // handled as an API-stage failure.
                            currentEndpoint = null
                            apiDownloadRunning = false
                            startPostProcess(downloadMode)
                        }
                    }
                )
        }
    }

    companion object {
        /**
         * Length of the window, counted from the first failure, during which countdown retries
         * continue.
         */
        private const val TEN_MINUTES_ERROR_TIMEOUT: Long = 10 * DateUtils.MINUTE_IN_MILLIS
    }
}
