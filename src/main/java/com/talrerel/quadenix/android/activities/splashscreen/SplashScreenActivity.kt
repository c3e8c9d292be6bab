/*
 * Runs the catalog download screen shown at app start: it gathers credentials, talks to
 * CacheService through serviceConnector, and moves the UI through the DownloadState values until
 * the app can be opened. DownloadController owns the state, the message and the progress fields.
 * Service callbacks, button clicks and dialog listeners all change those fields and then call
 * updateViews, which turns them into visibility, enablement and text. onStart schedules the
 * service connection; its onConnected runs resumeScreen, which matches the screen to what the
 * remote service reports, and refreshDownloadState decides from cache status, credentials and
 * network type whether a download is needed. Once a finished download leaves a usable catalog,
 * shutdownAction stops the service and opens the app, while onStop and onSaveInstanceState persist
 * the mode and state across stops and recreation.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.DialogFragment
import app.dialogs.ConfirmationDialog as StopDownloadDialog
import app.dialogs.TermsOfUseDialog
import app.dialogs.WaitingDialog
import app.splashscreen.CatalogAccessDownloader as CatalogAccessLoader
import app.main.client.android.activities.splash.CatalogRepository
import app.splashscreen.SplashscreenCatalogAccess
import app.splashscreen.SplashscreenTutorial
import app.splashscreen.hide
import app.splashscreen.onCreate
import app.splashscreen.onDestroy
import app.splashscreen.onDownloadStarted
import app.configurator.ActivityLifecycleTracker
import app.analytics.AnalyticsManager as ScreenTracker
import api.connection.ApiCallBuilder
import app.download.DownloadManager
import app.cache.download.CrashReportClient
import app.cache.download.canResumeDownload
import app.cache.download.correctDownloadMode
import app.cache.download.isConnected
import app.cache.download.start
import app.main.client.android.storage.DownloadStateStore
import app.support.AnimationMode as AnimationType
import app.support.BugReportHelper as DebugSettings
import app.support.ErrorMapper
import app.support.NetworkUtils
import app.support.NetworkUtils.NetworkType
import app.support.AnimationType as ViewAnimation
import app.support.ViewAnimator
import app.support.ViewUtils
import app.support.AppResources.getColorCompat
import app.main.client.android.ui.getTypefaceFromFile
import app.showcase.BaseViewHolder
import app.showcase.LazyContent
import app.analytics2.AppController
import app.main.client.shared.base.errors.ErrorHandler
import app.main.client.shared.base.errors.ErrorReport
import app.main.client.shared.base.errors.ErrorReport.ErrorInfo
import app.main.client.shared.base.errors.ErrorReport.ReportType
import app.exception.StrictTypeException as ExceptionUtils
import app.exception.SimpleMessageException
import app.core.ComponentAccess
import app.cache.manager.CacheState
import app.data.db.DataLayer
import app.configuration.accessory.PreferencesData
import app.configuration.bridge.LoadDepth as DownloadMode
import app.text.util.Pair2
import app.text.util.callback.ProjectCallback
import permission.PermissionHelper
import app.secure.prefs.AppParameters
import com.bumptech.glide.Glide
import com.google.android.gms.internal.measurement.zzds
import com.google.android.material.snackbar.Snackbar
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.services.CacheService
import com.talrerel.quadenix.android.util.AppOpeningManager
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelProgressBar
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint

/** The [Activity] showing the logo splash screen. */
class SplashScreenActivity :
    AppCompatActivity(),
    ErrorHandler,
    CatalogRepository {
    /**
     * Set to true in onStart and back to false in onStop, so it is true only while the activity is
     * started.
     */
    private var startedFlag = false
    /**
     * Holds every delayed action of the screen: the 100 ms service start, the 600 ms
     * shutdownAction and the 600 ms refreshDownloadState. DownloadController.dismiss clears all of
     * them at once, including a service start that has not fired yet.
     */
    private val handler = Handler()
    /**
     * Holds the SplashViews built in onCreate and released in onDestroy. Callbacks that can arrive
     * outside that window check viewBinder.initialized before they touch views.
     */
    private val viewBinder = LazyContent<SplashViews>()
    private val appOpeningManager = AppOpeningManager()
    private val downloadController: DownloadController = DownloadController()
    private val serviceConnector: CrashReportClient = CrashReportClient()
    /**
     * Built lazily from views.view, so it must not be read before viewBinder.create runs in
     * onCreate. Its first read is the onCreate2 call, which comes after the binding.
     */
    private val presenter: SplashscreenCatalogAccess by lazy { SplashscreenCatalogAccess(this, views.view) }
    /**
     * Lazy like presenter; it is first used by tutorial.onCreate, after the views are bound.
     */
    val tutorial: SplashscreenTutorial by lazy { SplashscreenTutorial(this) }
    val views: SplashViews
        get() = viewBinder.requireContent()

    /** Indicates the catalog downloading state. */
    enum class DownloadState {
        // The value is written into the instance-state bundle under CURRENT_STATE_KEY and restored
        // in onCreate. It also decides in onStop whether the download mode is kept in
        // DownloadStateStore.
        IDLE,
        WAITING_CREDENTIALS,
        DEFAULT_CREDENTIALS,
        STORED_CREDENTIALS,
        WAITING_FOR_CONFIRMATION,
        WAITING_FOR_CONFIRMATION_NOT_USABLE,
        PAUSED,
        DOWNLOADING,
        FINISHED
    }

    /**
     * Holds helpers used both by other activities to start this screen and by the screen itself to
     * work out its mode.
     */
    companion object {
        /**
         * Starts the splash screen as the new root of the task.
         *
         * @param activity The [Activity] starting the splash screen.
         * @param downloadMode The download mode to be used by this [Activity].
         */
        fun launch(
            activity: Activity,
            downloadMode: SplashscreenDownloadMode
        ) {
            // With NEW_TASK and CLEAR_TASK together, the caller's task is emptied and the splash
            // screen becomes its only activity.
            val intent = Intent(activity, SplashScreenActivity::class.java)
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // The key is prefixed with the package name; onCreate builds the same key to read the
            // mode back as a Serializable enum.
            intent.putExtra("${activity.packageName}DOWNLOAD_MODE", downloadMode)
            activity.startActivity(intent)
        }

        /** @return The [SplashscreenDownloadMode] matching the configured [DownloadMode]. */
        fun defaultDownloadMode(): SplashscreenDownloadMode {
            // Maps the configured DownloadMode one to one, so a configured REQUIRED gives
            // REQUIRED_ONLY. FORCE_UPDATE and OFFLINE_MODE never come out of here, and any other
            // configured value throws IllegalArgumentException.
            val downloadMode: SplashscreenDownloadMode =
                when (AppController.instance!!.download()) {
                    DownloadMode.ALL -> SplashscreenDownloadMode.ALL
                    DownloadMode.REQUIRED -> SplashscreenDownloadMode.REQUIRED_ONLY
                    DownloadMode.REQUIRED_WITH_MINIMAL_DATA ->
                        SplashscreenDownloadMode.REQUIRED_WITH_MINIMAL_DATA
                    DownloadMode.REQUIRED_WITH_PHOTOS ->
                        SplashscreenDownloadMode.REQUIRED_WITH_PHOTOS
                    else -> throw IllegalArgumentException(
                        "Unsupported download mode : ${AppController.instance!!.download()}"
                    )
                }
            return downloadMode
        }
    }

    //region UI Configuration
    override fun onCreate(bundle: Bundle?) {
        zzds.g0(this)
        super.onCreate(bundle)
        // In debug mode, permissions are requested at creation. The answer arrives in
        // onRequestPermissionsResult, which either opens the app or finishes.
        if (DebugSettings.debugMode) {
            PermissionHelper.requestPermissions(this, null)
        }

        // The mode is resolved in priority order: first the name stored under DOWNLOAD_MODE_ID,
        // then the intent extra written by launch, then defaultDownloadMode.
        var downloadMode: SplashscreenDownloadMode? = null
        try {
            downloadMode = SplashscreenDownloadMode.valueOf(
                AppParameters.getString(this, "DOWNLOAD_MODE_ID")
            )
        } catch (runtimeException: Exception) {
            // Any failure to resolve the stored name, such as a name that valueOf does not know,
            // is reported silently, and resolution falls through to the next source.
            AppController.instance!!.onError(
                ErrorInfo(
                    ReportType.SILENT,
                    IllegalArgumentException(
                        "This should not happen too often " +
                                "(only after app reinstal during paused download)",
                        runtimeException
                    )
                )
            )
        }

        // Reached when no stored name was usable. An intent without the extra falls back to the
        // configured default, which can throw for an unsupported configuration.
        if (downloadMode == null) {
            downloadMode =
                if (intent.hasExtra("${packageName}DOWNLOAD_MODE")) {
                    intent.getSerializableExtra("${packageName}DOWNLOAD_MODE") as SplashscreenDownloadMode
                } else {
                    defaultDownloadMode()
                }
        }
        // The content view must be set before findViewById can reach the root layout that
        // SplashViews wraps.
        setContentView(R.layout.splashscreen_activity)
        viewBinder.create(
            findViewById<View>(R.id.splashscreen_layout),
            bundle
        ) { SplashViews(it) }
        // From API 23, a dark background colour is extended to the system bars and the light-bar
        // flags are cleared, so the bar icons draw light. A black background has luminance 0 and
        // takes this branch; a white one has 1.0 and leaves the bars alone. The light navigation
        // bar flag exists only from API 26, hence the inner check.
        if (Build.VERSION.SDK_INT >= 23) {
            val backgroundColor =
                getColorCompat(this, R.color.splashscreen_background_color)
            if (ColorUtils.calculateLuminance(backgroundColor) < 0.5) {
                window.statusBarColor = backgroundColor
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                window.navigationBarColor = backgroundColor
                if (Build.VERSION.SDK_INT >= 26) {
                    window.decorView.systemUiVisibility =
                        window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
                }
            }
        }
        // The tutorial and the presenter are created here, after binding, because both are built
        // on views.view.
        tutorial.onCreate(views.view, bundle)
        presenter.onCreate2(bundle)
        // The confirm button reads as synchronize when both default credentials exist, and as
        // connection when the user must type them.
        views.confirmButton.setText(
            if (downloadController.hasDefaultCredentials()) {
                R.string.synchronize_catalog
            } else {
                R.string.connection
            }
        )
        // The indexes 0 to 4 select the branch in ClickHandler.onClick: confirm, pause or resume,
        // stop, download and offline.
        views.confirmButton.setOnClickListener(ClickHandler(0, this))
        views.pauseButton.setOnClickListener(ClickHandler(1, this))
        views.stopButton.setOnClickListener(ClickHandler(2, this))
        views.downloadButton.setOnClickListener(ClickHandler(3, this))
        views.offlineButton.setOnClickListener(ClickHandler(4, this))
        // The switch value is written to preferences on every change; onStartDownload reads it
        // back to choose between ALL and the configured mode.
        views.offlineSwitch.isChecked =
            AppParameters.getBoolean(this, "DOWNLOAD_ALL_SWITCH")
        views.offlineSwitch.setOnCheckedChangeListener { _, isChecked ->
            AppParameters.setBoolean(
                applicationContext,
                "DOWNLOAD_ALL_SWITCH",
                isChecked
            )
        }
        // Each field shows its clear button only while it has focus; index 0 of ViewFocusAction
        // clears the login and index 1 clears the password.
        bindClearButton(views.loginField, views.loginClearButton, ViewFocusAction(0, this))
        bindClearButton(views.passwordField, views.passwordClearButton, ViewFocusAction(1, this))
        // The mode is placed on the controller before the listener is attached, so onConnected
        // corrects the resolved mode and not the ALL default.
        downloadController.downloadMode = downloadMode
        serviceConnector.listener = downloadController.serviceListener
        // A fresh start begins IDLE, and a recreation restores the saved state, with IDLE as the
        // fallback. Dialog fragments recreated by the FragmentManager come back without the lambda
        // listeners set on them, so the stop and terms dialogs found by tag get theirs again just
        // below.
        if (bundle == null) {
            downloadController.state = DownloadState.IDLE
        } else {
            val restoredSavedState =
                bundle.getSerializable("CURRENT_STATE_KEY") as DownloadState?
            downloadController.state = restoredSavedState ?: DownloadState.IDLE
        }
        (
                supportFragmentManager.findFragmentByTag(DialogTag.DOWNLOAD_STOP_DIALOG.name)
                        as StopDownloadDialog?
                )
            ?.positiveListener = downloadController.negativeClickListener
        (
                supportFragmentManager.findFragmentByTag(DialogTag.TERMS_OF_USE_DIALOG.name)
                        as TermsOfUseDialog?
                )
            ?.positiveListener = downloadController.positiveClickListener
        // When the lookup for the animated logo file yields a value, Glide loads it; otherwise it
        // loads the bundled splash_logo drawable. Either request is handed to the logo view.
        val animatedLogo = getTypefaceFromFile(this, "animated_logo.gif")
        val splashscreenLogoRequest =
            if (animatedLogo != null) {
                Glide.with(this).load(animatedLogo)
            } else {
                Glide.with(this).load(R.drawable.splash_logo)
            }
        (findViewById<View>(R.id.splashscreen_logo) as TalrerelImageView)
            .set(splashscreenLogoRequest)

        // reportErrorsShown has three values: null shows nothing, while true and false each pick
        // one of two snackbar texts, shown indefinitely. It is reset to null afterwards, so a
        // report is announced only once.
        if (DebugSettings.debugMode) {
            val reportErrorsShown = DebugSettings.reportErrorsShown
            if (reportErrorsShown != null) {
                zzds.T(
                    this,
                    if (reportErrorsShown) {
                        "Un rapport de téléchargement défectueux a été généré !"
                    } else {
                        "Aucune erreur détectée"
                    },
                    Snackbar.LENGTH_INDEFINITE,
                    null,
                    null,
                    reportErrorsShown
                )
            }
            DebugSettings.reportErrorsShown = null
        }

        // The automatic tester is null unless automated testing is running, so this hook costs
        // nothing in normal use.
        TalrerelApplication.automaticTester?.onSplashScreenCreated(this)
    }

    /**
     * The tutorial and the presenter, both built on views.view, are released before the view
     * holder is cleaned up.
     */
    override fun onDestroy() {
        tutorial.onDestroy()
        presenter.onDestroy2()
        viewBinder.cleanup()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // handlePermissionResult returns false for requests it does not own, and those are passed
        // to super. For its own requests, a grant opens the app or a deep link and a refusal
        // finishes the activity.
        if (!PermissionHelper.handlePermissionResult(this, requestCode, grantResults) { isGranted: Boolean, _: Int ->
                if (isGranted) appOpeningManager.openAppOrDeepLink() else finish()
            }
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The activity registers with the lifecycle tracker before super.onResume, and the screen view
     * is tracked afterwards.
     */
    public override fun onResume() {
        ActivityLifecycleTracker.register(this)
        super.onResume()
        ScreenTracker.trackScreen(ScreenTracker.ScreenName.SPLASHSCREEN)
    }

    /**
     * The key matches the one read in onCreate; the enum is stored as a Serializable.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("CURRENT_STATE_KEY", downloadController.state)
    }
    //endregion

    //region Service Control
    public override fun onStart() {
        // Binding to the service is delayed by 100 ms through the shared handler. Any dismiss call
        // before then also cancels this start.
        super.onStart()
        startedFlag = true
        appOpeningManager.start(
            this,
            AppOpeningManager.OpeningOrigin.APP_START
        )
        handler.postDelayed(
            { serviceConnector.start(this) },
            100
        )
    }

    public override fun onStop() {
        // The activity unbinds and drops pending delayed actions, so neither shutdownAction nor a
        // delayed refresh runs while it is stopped.
        serviceConnector.disconnect(this)
        downloadController.dismiss()
        // The mode is kept only while a download is DOWNLOADING or PAUSED, so a later start can
        // resume it. In every other state the stored mode is cleared.
        if (downloadController.state !== DownloadState.DOWNLOADING &&
            downloadController.state !== DownloadState.PAUSED
        ) {
            DownloadStateStore.save(this, null)
        } else {
            DownloadStateStore.save(this, downloadController.downloadMode)
        }
        startedFlag = false
        super.onStop()
        // The opening manager is released only after super.onStop; onStart starts it again with
        // the APP_START origin.
        appOpeningManager.release()
        ActivityLifecycleTracker.unregister(this)
        TalrerelApplication.automaticTester?.onActivityStopped(this)
    }
    //endregion

    //region Secondary Service Monitoring
    /** The different running modes for the [Activity] processing. */
    enum class SplashscreenDownloadMode(
        private var downloadMode: DownloadMode,
        val isUpdate: Boolean = false
    ) {
        /**
         * Each constant carries a mutable DownloadMode. Because an enum constant is a single
         * instance in the process, setDownloadMode changes it for every holder. OFFLINE_MODE and
         * FORCE_UPDATE both begin with ALL, and only FORCE_UPDATE has isUpdate set.
         * onStartDownload sends the constant's name to the service.
         */
        ALL(DownloadMode.ALL),
        FORCE_UPDATE(DownloadMode.ALL, true),
        OFFLINE_MODE(DownloadMode.ALL),
        REQUIRED_ONLY(DownloadMode.REQUIRED),
        REQUIRED_WITH_MINIMAL_DATA(DownloadMode.REQUIRED_WITH_MINIMAL_DATA),
        REQUIRED_WITH_PHOTOS(DownloadMode.REQUIRED_WITH_PHOTOS);

        /** @return The [DownloadMode] to use when downloading the catalog. */
        fun getDownloadMode(): DownloadMode {
            return downloadMode
        }

        /**
         * Set the [DownloadMode] to use when downloading the catalog.
         *
         * @param downloadMode The [DownloadMode] to use.
         */
        fun setDownloadMode(downloadMode: DownloadMode) {
            // onStartDownload writes into FORCE_UPDATE here. If it stores REQUIRED, a later
            // adjustForceUpdateMode turns FORCE_UPDATE into REQUIRED_ONLY instead of ALL.
            this.downloadMode = downloadMode
        }
    }

    /** Controls and updates the UI. */
    inner class DownloadController {
        /**
         * Every assignment in this class is non-null, and the restore in onCreate falls back to
         * IDLE; the error paths still read it with !! to name the state.
         */
        var state: DownloadState? = DownloadState.IDLE

        /** @return The download mode */
        var downloadMode: SplashscreenDownloadMode = SplashscreenDownloadMode.ALL
        /**
         * Shown in messageView while in a credential, confirmation, paused or finished state.
         * setMessage turns a blank value into null.
         */
        private var message: String? = null
        /**
         * When true, updateViews draws the message in red_800.
         */
        private var messageIsError = false
        /**
         * Chooses which value drives the progress bar: serviceProgress when true, downloadQuantity
         * when false. onProgress sets it true, onMessage sets it false, and resumeScreen sets it
         * to "the service is not paused".
         */
        private var isProgressFromService = false
        /**
         * The progress bar this value feeds has a max of 1000, set in SplashViews.onCreate2.
         */
        private var serviceProgress = 0
        private var downloadQuantity = 0
        /**
         * Shown under the bar while DOWNLOADING; progressTitle takes the place of the message in
         * that state.
         */
        private var progressText: String? = null
        private var progressTitle: String? = null

        /** The login hint shown when no message is displayed, `null` when default credentials exist. */
        val bigMessageHint: String? by lazy {
            // Computed once, on first read. It is null when default credentials exist or when the
            // text built for the hint is blank. updateViews shows it when no message is set, and
            // showError appends it to exact errors.
            val bigMessageHint =
                if (hasDefaultCredentials()) {
                    null
                } else {
                    zzds.a0(
                        activity,
                        R.string.login_big_hint,
                        zzds.a0(activity, R.string.login_big_hint_mail)
                    )
                }
            if (bigMessageHint == null || bigMessageHint.isBlank()) {
                null
            } else {
                bigMessageHint
            }
        }

        /** The [CrashReportClient.ReportListener] instance which is called by the [CacheService]. */
        val serviceListener: CrashReportClient.ReportListener =
            object : CrashReportClient.ReportListener {
                /**
                 * Reports an error raised by the [CacheService].
                 *
                 * @param throwable The raised error.
                 * @param mayBeReported boolean: Whether the error may be reported.
                 */
                override fun onFatalError(throwable: Throwable, mayBeReported: Boolean) {
                    // The throwable is mapped to an ErrorInfo and passed on, so the message is
                    // rebuilt and the download state is re-evaluated.
                    activity.showError(ErrorMapper.map(throwable, activity), mayBeReported)
                }

                /** Corrects the download mode with the service one, then resumes the screen. */
                override fun onConnected() {
                    // The service may report a different mode from the one resolved in onCreate;
                    // that corrected mode is the one resumeScreen and later calls use.
                    downloadMode = serviceConnector.correctDownloadMode(this@SplashScreenActivity, downloadMode)
                    resumeScreen()
                }

                /** Updates the button UI. */
                override fun onStart() {
                    // dismiss removes any pending delayed refresh or shutdown, which could
                    // otherwise pull the UI back out of DOWNLOADING.
                    tutorial.onDownloadStarted()
                    state = DownloadState.DOWNLOADING
                    dismiss()
                    refresh(AnimationType.ANIMATE)
                }

                /**
                 * Updates the progress.
                 *
                 * @param title   String: The new title for the downloading.
                 * @param text    String: The new message for the downloading.
                 * @param value   int: The new progress value.
                 */
                override fun onProgress(
                    title: String?,
                    text: String?,
                    value: Int
                ) {
                    // Updates are dropped when the views are gone or the state has left
                    // DOWNLOADING, for example after a pause. downloadQuantity is zeroed so the
                    // percentage alone drives the bar, and progressChange=true leaves visibilities
                    // as they are.
                    if (activity.viewBinder.initialized &&
                        state === DownloadState.DOWNLOADING
                    ) {
                        isProgressFromService = true
                        serviceProgress = value
                        progressTitle = title
                        progressText = text
                        downloadQuantity = 0
                        updateViews(AnimationType.ANIMATE, true)
                    }
                }

                // The service's stop runs the same completion path as the offline button.
                override fun onStop() {
                    finishDownload()
                }

                /**
                 * Updates the progress.
                 *
                 * @param title   String: The new title for the post processing.
                 * @param text    String: The new message for the post processing.
                 * @param value   int: The new downloaded quantity.
                 */
                override fun onMessage(
                    title: String,
                    text: String,
                    value: Int
                ) {
                    // Post-processing reports a quantity rather than a percentage, so
                    // isProgressFromService is cleared and the bar follows downloadQuantity.
                    if (activity.viewBinder.initialized &&
                        state === DownloadState.DOWNLOADING
                    ) {
                        isProgressFromService = false
                        progressTitle = title
                        progressText = text
                        downloadQuantity = value
                        updateViews(AnimationType.ANIMATE, true)
                    }
                }

                /** Clears the credentials fields once the logout is done. */
                override fun onDone() {
                    // Runs once the service has finished logging out. The fields and the message
                    // are emptied, the waiting dialog is closed, and refreshDownloadState works
                    // out the next screen from the cleared state.
                    if (activity.viewBinder.initialized) {
                        activity.views.loginField.setText(null as CharSequence?)
                        activity.views.passwordField.setText(null as CharSequence?)
                        (
                                activity.supportFragmentManager.findFragmentByTag(DialogTag.LOGOUT_DIALOG.name)
                                        as WaitingDialog?
                                )
                            ?.dismiss()
                        setMessage(null, false)
                        dismiss()
                        // A forced update once done is not forced again.
                        adjustForceUpdateMode()
                        refreshDownloadState(false)
                    }
                }
            }

        /** The positive button click listener of the alert dialog. */
        val positiveClickListener: (DialogInterface, Int) -> Unit = { _: DialogInterface?, _: Int -> startDownloadFlow() }

        /** The stop dialog's listener: its yes stops the download, whose data is lost. */
        val negativeClickListener: (DialogInterface, Int) -> Unit = { _: DialogInterface?, which: Int ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Only the dialog's positive button acts. The download is cancelled, a forced
                // update falls back to its regular mode, and the user is logged out; onDone
                // finishes the job.
                cancelDownload()
                adjustForceUpdateMode()
                activity.logout()
            }
        }

        /**
         * Runs 600 ms after a FINISHED state is reached. It unbinds, stops CacheService, marks the
         * opening manager ready and opens the app or the pending deep link. dismiss and onStop
         * cancel it while it is still pending.
         */
        private val shutdownAction: () -> Unit =
            {
                val appContext = activity.applicationContext.applicationContext
                serviceConnector.disconnect(appContext)
                appContext.stopService(Intent(appContext, CacheService::class.java))
                appOpeningManager.isReady = true
                appOpeningManager.openAppOrDeepLink()
            }

        /** @return The parent [Activity] of the manager */
        private val activity: SplashScreenActivity
            get() = this@SplashScreenActivity

        /** Cancels the pending delayed actions. */
        fun dismiss() {
            // Clears everything queued on the shared handler, not just one action.
            handler.removeCallbacksAndMessages(null)
        }

        /**
         * Whether default credentials are configured or not.
         *
         * @return boolean: `true` if both a default login and a default password exist, `false`
         * otherwise.
         */
        fun hasDefaultCredentials(): Boolean =
            (
                    zzds.a0(activity, R.string.default_login).length > 0 &&
                            zzds.a0(activity, R.string.default_password).length > 0
                    )

        /**
         * Whether credentials are stored or not.
         *
         * @return boolean: `true` if stored credentials are found, `false`
         * otherwise.
         */
        fun hasStoredCredentials(): Boolean {
            // Only nullness is checked, so empty stored strings still count as stored credentials.
            return AppParameters.login != null && AppParameters.password != null
        }

        /**
         * Applies the UI state.
         *
         * @param update boolean: The update flag.
         */
        fun applyCredentials(update: Boolean) {
            // The source is chosen in priority order: resource defaults, then stored values, then
            // the typed fields. With no defaults and nothing stored, a user who typed "a" and "b"
            // gets WAITING_CREDENTIALS; with update=true those values are saved and a user-started
            // download begins. Any empty value just refreshes the screen.
            state =
                when {
                    hasDefaultCredentials() -> DownloadState.DEFAULT_CREDENTIALS
                    hasStoredCredentials() -> DownloadState.STORED_CREDENTIALS
                    else -> DownloadState.WAITING_CREDENTIALS
                }
            when (state) {
                DownloadState.WAITING_CREDENTIALS,
                DownloadState.DEFAULT_CREDENTIALS,
                DownloadState.STORED_CREDENTIALS -> {
                    val login: String?
                    val password: String?
                    when (state) {
                        DownloadState.WAITING_CREDENTIALS -> {
                            login = views.loginField.text.toString()
                            password = views.passwordField.text.toString()
                        }
                        DownloadState.DEFAULT_CREDENTIALS -> {
                            login = zzds.a0(activity, R.string.default_login)
                            password = zzds.a0(activity, R.string.default_password)
                        }
                        else -> {
                            login = AppParameters.login
                            password = AppParameters.password
                            // Stored credentials are copied back into the fields, so they stay
                            // visible while the fields are disabled.
                            views.loginField.setText(login)
                            views.passwordField.setText(password)
                        }
                    }
                    if (login != null && login.isNotEmpty() && password != null && password.isNotEmpty()) {
                        if (update) {
                            saveCredentials(login, password)
                            startWithCredentials(true)
                        } else {
                            refresh(AnimationType.ANIMATE)
                        }
                    } else {
                        refresh(AnimationType.ANIMATE)
                    }
                }
                else -> activity.onError(
                    ErrorReport(
                        ReportType.SILENT,
                        IllegalStateException("Try to save credentials in state : ${state!!.name}"),
                        null
                    ).errorInfo
                )
            }
        }

        /**
         * Tells if the last downloaded catalog must be updated or not.
         *
         * @param cacheState The [CacheState] to test.
         * @param pauseAllowed boolean: Whether a recommended refresh also requires a download.
         * @return boolean: Whether the last downloaded catalog must be updated or not.
         */
        fun requiresDownload(
            cacheState: CacheState,
            pauseAllowed: Boolean
        ): Boolean {
            // A download is required when nothing is stored, when the cache is unusable, or when
            // pauseAllowed is true and a refresh is recommended. With credentials stored and a
            // usable cache in REFRESH_RECOMMANDED state, refreshDownloadState (pauseAllowed=true)
            // gets true, while finishDownload and resumeScreen (false) get false.
            return !hasStoredCredentials() ||
                    !cacheState.isUsable ||
                    (pauseAllowed && cacheState === CacheState.REFRESH_RECOMMANDED)
        }

        /**
         * Called when the monitoring is completed.
         */
        fun finishDownload() {
            // Only IDLE, WAITING_FOR_CONFIRMATION and DOWNLOADING may finish. IDLE and
            // WAITING_FOR_CONFIRMATION re-save the current stored credentials, which also
            // re-applies the API mode. Any other state is reported silently and left unchanged.
            setMessage(null, false)
            when (state) {
                DownloadState.IDLE,
                DownloadState.WAITING_FOR_CONFIRMATION ->
                    saveCredentials(
                        AppParameters.login,
                        AppParameters.password
                    )
                DownloadState.DOWNLOADING ->
                    setMessage(null, false)
                else -> {
                    activity.onError(
                        ErrorReport(
                            ReportType.SILENT,
                            IllegalStateException("Finished in state : ${state!!.name}"),
                            null
                        ).errorInfo
                    )
                    return
                }
            }
            // Cache status is checked against the configured default mode, not the controller's
            // own mode.
            state = DownloadState.FINISHED
            AppParameters.setDownloadSizeId(0L)
            dismiss()
            val cacheState =
                ComponentAccess.instance!!.store.checkDownloadStatus(
                    defaultDownloadMode().getDownloadMode(),
                    true
                )
            // If the catalog is still unusable or the credentials are gone, the session is wiped
            // and the credential screen returns with a generic error. Saving null credentials over
            // a stored login also triggers a store reload through saveCredentials.
            if (requiresDownload(cacheState, false)) {
                state = DownloadState.IDLE
                saveCredentials(null, null)
                setMessage(zzds.a0(activity, R.string.error_generic), true)
                applyCredentials(false)
                return
            }
            dismiss()
            // The screen shows FINISHED, with everything hidden, for 600 ms before shutdownAction
            // opens the app.
            handler.postDelayed(shutdownAction, 600)
            refresh(AnimationType.ANIMATE)
        }

        /**
         * @param mode The failed download mode.
         * @param messageId int: The identifier of the toast message.
         */
        fun showErrorToast(
            mode: SplashscreenDownloadMode,
            @StringRes messageId: Int
        ) {
            // Only FORCE_UPDATE and OFFLINE_MODE can take this fallback. State is set to IDLE
            // first so finishDownload takes its IDLE branch and opens the app from the cached
            // catalog. Any other mode throws.
            when (mode) {
                SplashscreenDownloadMode.FORCE_UPDATE,
                SplashscreenDownloadMode.OFFLINE_MODE -> {
                    Toast.makeText(activity, zzds.a0(activity, messageId), Toast.LENGTH_LONG).show()
                    state = DownloadState.IDLE
                    finishDownload()
                }
                else -> throw IllegalArgumentException(
                    "Unsupported download mode : $mode"
                )
            }
        }

        /**
         * Displays an appropriate UI based on whether the catalog is installed, the user is logged
         * in, a download is running, etc.
         */
        fun resumeScreen() {
            // Views with no width yet mean layout has not happened; resumeScreen re-runs itself
            // once layout is done.
            if (views.view.width <= 0) {
                // Waits for the layout before resuming
                ViewUtils.onLayout(views.view) { resumeScreen() }
                return
            }
            // The extra is removed before logging out, so re-running resumeScreen, for example
            // after a reconnect, does not log out again.
            if (activity.intent.hasExtra("${activity.packageName}LOGOUT_MODE")) {
                activity.intent.removeExtra("${activity.packageName}LOGOUT_MODE")
                activity.logout()
                state = DownloadState.IDLE
                refresh(AnimationType.INSTANT)
                return
            }
            // Each service query below falls back to a neutral value (false, 0, an empty pair or
            // null) when the service is not bound or throws RemoteException, and reports the
            // exception. This value is true only when the service says a logout has been
            // requested.
            val hasCredentials =
                run {
                    val service = activity.serviceConnector
                    val remoteService = service.remoteService
                    if (remoteService != null && service.bound) {
                        try {
                            remoteService.isLogoutRequested()
                        } catch (runtimeException: RemoteException) {
                            activity.onError(ErrorReport.from(runtimeException).errorInfo)
                            false
                        }
                    } else {
                        false
                    }
                }
            // The logout is left to finish; onDone clears the fields and refreshes once it is
            // done.
            if (hasCredentials) {
                activity.showLogoutDialog()
                return
            }
            (
                    activity.supportFragmentManager.findFragmentByTag(DialogTag.LOGOUT_DIALOG.name)
                            as WaitingDialog?
                    )
                ?.dismiss()
            val running =
                run {
                    val service = activity.serviceConnector
                    val remoteService = service.remoteService
                    if (remoteService != null && service.bound) {
                        try {
                            remoteService.isDownloadRunning()
                        } catch (runtimeException: RemoteException) {
                            activity.onError(ErrorReport.from(runtimeException).errorInfo)
                            false
                        }
                    } else {
                        false
                    }
                }
            // If the service has stopped but the restored state says DOWNLOADING, the download
            // ended while the screen was away. If it is still needed and can resume, the screen
            // pauses and asks to retry; if it cannot resume, the user is logged out with an error;
            // if it is no longer needed, the download is finished.
            if (running) {
                state = DownloadState.DOWNLOADING
            } else if (state === DownloadState.DOWNLOADING) {
                if (requiresDownload(
                        ComponentAccess.instance!!.store
                            .checkDownloadStatus(downloadMode.getDownloadMode(), false),
                        false
                    )
                ) {
                    if (activity.serviceConnector.canResumeDownload(downloadMode, activity)) {
                        pauseDownload(false)
                        if (message == null) {
                            setMessage(
                                zzds.a0(activity, R.string.check_connection_and_retry),
                                true
                            )
                        }
                        refresh(AnimationType.INSTANT)
                    } else {
                        activity.logout()
                        val errorInfo =
                            ErrorInfo(
                                ReportType.DISPLAYED,
                                IllegalStateException("Service is ready, needs download but cannot resume")
                            )
                        errorInfo.message = zzds.a0(activity, R.string.check_connection_and_retry)
                        activity.showError(errorInfo)
                    }
                } else {
                    finishDownload()
                }
                return
            }
            // The progress snapshot is pulled from the service, so a screen rebuilt mid-download
            // shows the current values straight away instead of zero.
            isProgressFromService =
                run {
                    val service = activity.serviceConnector
                    val remoteService = service.remoteService
                    if (remoteService != null && service.bound) {
                        try {
                            !remoteService.isDownloadPaused()
                        } catch (runtimeException: RemoteException) {
                            activity.onError(ErrorReport.from(runtimeException).errorInfo)
                            false
                        }
                    } else {
                        false
                    }
                }
            serviceProgress =
                run {
                    val service = activity.serviceConnector
                    val remoteService = service.remoteService
                    if (remoteService != null && service.bound) {
                        try {
                            remoteService.getProgressPercent()
                        } catch (runtimeException: RemoteException) {
                            activity.onError(ErrorReport.from(runtimeException).errorInfo)
                            0
                        }
                    } else {
                        0
                    }
                }
            val lastDownloadQuantity =
                run {
                    val service = activity.serviceConnector
                    val remoteService = service.remoteService
                    if (remoteService != null && service.bound) {
                        try {
                            Pair2(
                                remoteService.getProgressValue(),
                                remoteService.getProgressText()
                            )
                        } catch (runtimeException: RemoteException) {
                            activity.onError(ErrorReport.from(runtimeException).errorInfo)
                            Pair2(0, "")
                        }
                    } else {
                        Pair2(0, "")
                    }
                }
            downloadQuantity = lastDownloadQuantity.first
            progressText = lastDownloadQuantity.second
            progressTitle =
                run {
                    val service = activity.serviceConnector
                    val remoteService = service.remoteService
                    if (remoteService != null && service.bound) {
                        try {
                            remoteService.getProgressTitle()
                        } catch (runtimeException: RemoteException) {
                            activity.onError(ErrorReport.from(runtimeException).errorInfo)
                            null
                        }
                    } else {
                        null
                    }
                }
            // IDLE triggers a full re-evaluation 600 ms later, and FINISHED schedules the
            // shutdown. All states first render instantly, with no animation.
            when (state) {
                DownloadState.IDLE -> {
                    handler.postDelayed({ refreshDownloadState(false) }, 600)
                    refresh(AnimationType.INSTANT)
                }
                DownloadState.PAUSED,
                DownloadState.DOWNLOADING -> refresh(AnimationType.INSTANT)
                DownloadState.FINISHED -> {
                    handler.postDelayed(shutdownAction, 600)
                    refresh(AnimationType.INSTANT)
                }
                else -> refresh(AnimationType.INSTANT)
            }
        }

        /** Handles the start/resume/pause button depending on the current state. */
        fun startDownloadFlow() {
            // A new action clears the old message. In DOWNLOADING this button acts as pause: the
            // service download is stopped through cancelDownload and the screen moves to PAUSED
            // with a message. Any state with no action, such as IDLE or FINISHED, is reported
            // silently.
            setMessage(null, false)
            when (state) {
                // The terms of use confirmed at the login.
                DownloadState.WAITING_CREDENTIALS,
                DownloadState.DEFAULT_CREDENTIALS,
                DownloadState.STORED_CREDENTIALS -> applyCredentials(true)
                DownloadState.WAITING_FOR_CONFIRMATION,
                DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE ->
                    startWithCredentials(true)
                DownloadState.PAUSED -> startWithCredentials(false)
                DownloadState.DOWNLOADING -> {
                    cancelDownload()
                    pauseDownload(true)
                }
                else -> activity.onError(
                    ErrorInfo(
                        ReportType.SILENT,
                        IllegalStateException("Start/resume button clicked in state : ${state!!.name}")
                    )
                )
            }
        }

        /** Cancels the monitoring. */
        fun cancelDownload() {
            // stopAndClean is called only on a bound service; RemoteException is reported, and
            // pending delayed actions are dropped either way.
            val activity = activity
            val service = activity.serviceConnector
            val serviceCopy = service.remoteService
            if (serviceCopy != null && service.bound) {
                try {
                    serviceCopy.stopAndClean(false)
                } catch (runtimeException: RemoteException) {
                    activity.onError(ErrorReport.from(runtimeException).errorInfo)
                }
            }
            dismiss()
        }

        /** Replaces a forced update mode by the regular mode matching its [DownloadMode]. */
        fun adjustForceUpdateMode() {
            // The regular mode follows whatever FORCE_UPDATE currently carries: ALL by default
            // gives ALL, while a REQUIRED_WITH_PHOTOS written by onStartDownload gives
            // REQUIRED_WITH_PHOTOS.
            if (downloadMode === SplashscreenDownloadMode.FORCE_UPDATE) {
                downloadMode =
                    when (downloadMode.getDownloadMode()) {
                        DownloadMode.ALL -> SplashscreenDownloadMode.ALL
                        DownloadMode.REQUIRED -> SplashscreenDownloadMode.REQUIRED_ONLY
                        DownloadMode.REQUIRED_WITH_MINIMAL_DATA ->
                            SplashscreenDownloadMode.REQUIRED_WITH_MINIMAL_DATA
                        DownloadMode.REQUIRED_WITH_PHOTOS ->
                            SplashscreenDownloadMode.REQUIRED_WITH_PHOTOS
                        else -> throw IllegalArgumentException(
                            "Unsupported download mode : ${downloadMode.getDownloadMode()}"
                        )
                    }
            }
        }

        /**
         * Sets the message to display. Cleared if null or blank.
         *
         * @param message String: The message to display.
         * @param isError boolean: Whether the message is an error one or not.
         */
        fun setMessage(
            message: String?,
            isError: Boolean
        ) {
            // A blank string is stored as null, so in the credential states updateViews shows
            // bigMessageHint instead of an empty line.
            this.message = if (message == null || message.isBlank()) null else message
            messageIsError = isError
        }

        /**
         * Stores into the preferences the given credentials.
         *
         * @param login String: The login to store.
         * @param password String: The password to store.
         */
        fun saveCredentials(
            login: String?,
            password: String?
        ) {
            // The store is reloaded only when the login changes: from null to a value, from one
            // value to another, or from a value to null. Re-saving "alice" over "alice" skips the
            // reload. Load failures reach the callback, which casts the value to Throwable and
            // reports it silently.
            val storedLogin = AppParameters.login
            if (if (storedLogin == null) {
                    login != null
                } else {
                    storedLogin != login
                }
            ) {
                ComponentAccess.instance!!.store.loadSafely(
                    true,
                    null,
                    object : ProjectCallback<Any?> {
                        override fun call(`object`: Any?) {
                            val throwable1 = `object` as Throwable
                            activity.onError(
                                ErrorInfo(
                                    ReportType.SILENT,
                                    throwable1
                                )
                            )
                        }
                    }
                )
            }
            DownloadManager.getInstance().apiMode = AppController.getAppImplementation().apiMode
            // Both keys are always written, including null values, and apply queues the write
            // instead of blocking.
            val editor = AppParameters.preferences.edit()
            editor.putString("LOGIN", login)
            editor.putString("PASSWORD", password)
            editor.apply()
        }

        /**
         * Call this function to have the progress message and progress bar replaced, by two buttons,
         * to continue or abort the download.
         *
         * @param showMessage boolean: Whether the pause message must be displayed or not.
         */
        fun pauseDownload(showMessage: Boolean) {
            // The state always becomes PAUSED, but the message and the redraw happen only when
            // showMessage is set. An existing message, such as a connection error, is kept instead
            // of the paused text.
            state = DownloadState.PAUSED
            if (showMessage) {
                if (message == null) {
                    setMessage(
                        zzds.a0(activity, R.string.download_paused),
                        false
                    )
                }
                refresh(AnimationType.ANIMATE)
            }
        }

        /**
         * Makes the proper call to the [CacheService] for it to start its download process.
         *
         * @param calledByUser boolean: Whether a user action triggered this event or not.
         */
        fun startWithCredentials(calledByUser: Boolean) {
            // User-started downloads first check the network: OTHER recurses with
            // calledByUser=false, and any other type clears the session and shows the no-network
            // error. Without stored credentials, the attempt is reported silently through
            // showError.
            if (hasStoredCredentials()) {
                if (calledByUser) {
                    when (NetworkUtils.getNetworkType(activity)) {
                        NetworkType.OTHER -> startWithCredentials(false)
                        else -> activity.clearSessionAndShowError(
                            ErrorMapper.map(
                                SimpleMessageException(
                                    zzds.a0(activity, R.string.sentence_no_network)
                                ),
                                activity
                            )
                        )
                    }
                } else {
                    setMessage(null, false)
                    val presenterActions = presenter
                    // A catalog-access choice is needed only when the chooser is enabled and no
                    // secondary user id is stored yet.
                    val catalogAccessRequired =
                        if (Model.controller().isCatalogAccessChooserEnabled) {
                            (DataLayer.instance!!.get(DataLayer.DataType.PREFERENCES) as PreferencesData)
                                .getString(PreferencesData.Key.SELECTED_SECONDARY_USER_ID) == null
                        } else {
                            false
                        }
                    // The presenter shows its loading view and loads the catalog accesses with the
                    // request of the first call built for that endpoint, under the key "SD".
                    // Otherwise the download starts through
                    // presenter.splashScreen.onStartDownload.
                    if (catalogAccessRequired) {
                        presenterActions.showLoading()
                        ViewAnimator(presenterActions.targetView, ViewAnimation.ALPHA_IN).start()
                        val apiInfo = DownloadManager.getEndpointState(APIEndpoint.CATALOG_ACCESSES)
                        val request =
                            ApiCallBuilder.buildCallList(activity, apiInfo, true).first().second
                        presenterActions.catalogAccessCache.start(
                            "SD",
                            CatalogAccessLoader(request, presenterActions)
                        )
                    } else {
                        presenterActions.splashScreen.onStartDownload()
                    }
                }
            } else {
                activity.showError(
                    ErrorReport(
                        ReportType.SILENT,
                        IllegalStateException("Try to start download without stored credentials"),
                        null
                    ).errorInfo
                )
            }
        }

        /**
         * Refreshes the download state.
         *
         * @param screenCreated boolean: The screen creation flag.
         */
        fun refreshDownloadState(screenCreated: Boolean) {
            // Under automated testing, calls not coming from showError hand the decision to the
            // tester and stay IDLE.
            if (TalrerelApplication.isAutomaticTestingEnabled() && !screenCreated) {
                TalrerelApplication.automaticTester!!.onDownloadRequired(activity)
                state = DownloadState.IDLE
                refresh(AnimationType.ANIMATE)
                return
            }
            // The second argument is the inverse of the screenshot-generation flag.
            val cacheState =
                ComponentAccess.instance!!.store.checkDownloadStatus(
                    downloadMode.getDownloadMode(),
                    !resources.getBoolean(R.bool.use_screenshot_generation)
                )
            val noCredentials = !hasStoredCredentials()
            // FORCE_UPDATE always counts as requiring a download, even with a usable, current
            // cache.
            val downloadRequired =
                downloadMode === SplashscreenDownloadMode.FORCE_UPDATE ||
                        requiresDownload(cacheState, true)
            val alreadyRunning =
                activity.serviceConnector
                    .canResumeDownload(downloadMode, activity)

            // Credentials come first. With none stored, the credential screen is shown whatever
            // the cache holds.
            if (noCredentials) {
                applyCredentials(false)
            } else if (downloadRequired) {
                val forceUpdate =
                    downloadMode === SplashscreenDownloadMode.FORCE_UPDATE
                // A resumable download is resumed or offered as paused, except under a forced
                // update, which always goes through the network check below.
                if (alreadyRunning && !forceUpdate) {
                    // In offline mode outside an error path, the paused download resumes on its
                    // own when a network exists. With no network, a toast is shown and the cached
                    // catalog is opened.
                    if (downloadMode === SplashscreenDownloadMode.OFFLINE_MODE &&
                        !screenCreated
                    ) {
                        pauseDownload(false)
                        if (NetworkUtils.getNetworkType(
                                activity
                            ) === NetworkType.NO_NETWORK
                        ) {
                            showErrorToast(
                                downloadMode,
                                R.string.connection_required
                            )
                        } else {
                            startDownloadFlow()
                        }
                    } else {
                        pauseDownload(true)
                    }
                } else {
                    // On an OTHER network, a usable cache asks for confirmation, with both the
                    // download and offline buttons, and a forced update starts at once. An
                    // unusable cache offers only the download button.
                    when (
                        NetworkUtils.getNetworkType(
                            activity
                        )
                    ) {
                        NetworkType.OTHER -> {
                            if (cacheState.isUsable) {
                                state =
                                    DownloadState.WAITING_FOR_CONFIRMATION
                                if (forceUpdate) {
                                    startDownloadFlow()
                                }
                            } else {
                                state =
                                    DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE
                            }
                            refresh(AnimationType.ANIMATE)
                        }
                        // With no network or any other network type, a usable cache is opened
                        // directly, or a toast explains that a forced update needs a connection.
                        // An unusable cache still waits with the download button.
                        NetworkType.NO_NETWORK -> if (cacheState.isUsable) {
                            if (forceUpdate) {
                                showErrorToast(
                                    downloadMode,
                                    R.string.connection_required
                                )
                            } else {
                                finishDownload()
                            }
                        } else {
                            state =
                                DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE
                            refresh(AnimationType.ANIMATE)
                        }
                        else -> if (cacheState.isUsable) {
                            if (forceUpdate) {
                                showErrorToast(
                                    downloadMode,
                                    R.string.connection_required
                                )
                            } else {
                                finishDownload()
                            }
                        } else {
                            state =
                                DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE
                            refresh(AnimationType.ANIMATE)
                        }
                    }
                }
            } else {
                // Neither credentials nor a download are needed, so the app opens from the
                // existing catalog.
                finishDownload()
            }
        }

        /**
         * Refreshes the views with the given [AnimationType].
         *
         * @param animationType [AnimationType] Indicates if the transitions should be animated or not.
         */
        fun refresh(animationType: AnimationType) {
            // progressChange=false makes updateViews apply visibilities as well as texts and
            // enablement.
            updateViews(animationType, false)
        }

        /**
         * Updates the views with the given animation type.
         *
         * @param type [AnimationType] Indicates if the transitions should be animated or not.
         * @param progressChange boolean: Whether only the progress changed, the visibilities
         * being kept.
         */
        fun updateViews(
            type: AnimationType,
            progressChange: Boolean
        ) {
            // Does nothing until the views exist. Stored credentials are written back into the
            // fields on every pass.
            val cache = activity
            if (!cache.viewBinder.initialized) {
                return
            }
            val views = cache.views
            if (hasStoredCredentials()) {
                views.loginField.setText(AppParameters.login)
                views.passwordField.setText(AppParameters.password)
            }
            var textColor = R.color.splashscreen_text_color
            val typefaceStyle: Int
            val displayedMessage: String?
            when (state) {
                // With no message, the credential states show the big hint in its own colour, bold
                // when the resource asks for it. A message replaces it, in red when it is an
                // error.
                DownloadState.WAITING_CREDENTIALS,
                DownloadState.DEFAULT_CREDENTIALS -> {
                    if (message != null) {
                        if (messageIsError) {
                            textColor = R.color.red_800
                        }
                        displayedMessage = message
                        typefaceStyle = Typeface.NORMAL
                    } else {
                        textColor = R.color.splashscreen_big_message_hint_color
                        typefaceStyle =
                            if (views.resources.getBoolean(R.bool.splashscreen_big_message_hint_is_bold)) {
                                Typeface.BOLD
                            } else {
                                Typeface.NORMAL
                            }
                        displayedMessage = bigMessageHint
                    }
                }
                DownloadState.STORED_CREDENTIALS,
                DownloadState.WAITING_FOR_CONFIRMATION,
                DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE,
                DownloadState.PAUSED,
                DownloadState.FINISHED -> {
                    if (messageIsError) {
                        textColor = R.color.red_800
                    }
                    displayedMessage = message
                    typefaceStyle = Typeface.NORMAL
                }
                // While downloading, the progress title takes the place of any message.
                DownloadState.DOWNLOADING -> {
                    displayedMessage = progressTitle
                    typefaceStyle = Typeface.NORMAL
                }
                else -> {
                    displayedMessage = null
                    typefaceStyle = Typeface.NORMAL
                }
            }
            // The text is set only when it differs from the last value pushed, as recorded in
            // currentMessage.
            if (views.currentMessage != displayedMessage) {
                ViewUtils.setText(views.messageView, displayedMessage)
                views.currentMessage = displayedMessage
            }
            views.messageView.setTextColor(getColorCompat(views.context, textColor))
            views.messageView.typeface = Typeface.create(views.messageView.typeface, typefaceStyle)
            views.confirmButton.isEnabled =
                state === DownloadState.DEFAULT_CREDENTIALS ||
                        state === DownloadState.STORED_CREDENTIALS ||
                        state === DownloadState.WAITING_CREDENTIALS
            // && binds tighter than ||: pause is enabled when PAUSED, or when DOWNLOADING with the
            // service connected.
            views.pauseButton.isEnabled =
                state === DownloadState.PAUSED ||
                        state === DownloadState.DOWNLOADING &&
                        activity.serviceConnector.isConnected(activity)
            if (state === DownloadState.DOWNLOADING) {
                views.pauseButton.text = zzds.d0(views, R.string.pause)
            } else if (state === DownloadState.PAUSED) {
                views.pauseButton.text = zzds.d0(views, R.string.resume_download)
            }
            // Stop is enabled when PAUSED, or when DOWNLOADING outside offline mode.
            views.stopButton.isEnabled =
                downloadMode !== SplashscreenDownloadMode.OFFLINE_MODE && state === DownloadState.DOWNLOADING ||
                        state === DownloadState.PAUSED
            views.downloadButton.isEnabled =
                state === DownloadState.WAITING_FOR_CONFIRMATION ||
                        state === DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE
            // The offline button stays enabled in every state while the mode is OFFLINE_MODE.
            views.offlineButton.isEnabled =
                state === DownloadState.WAITING_FOR_CONFIRMATION ||
                        downloadMode === SplashscreenDownloadMode.OFFLINE_MODE
            val credentialsEditable = state === DownloadState.WAITING_CREDENTIALS
            views.loginField.isEnabled = credentialsEditable
            views.passwordField.isEnabled = credentialsEditable
            if (state === DownloadState.DOWNLOADING) {
                // A progress of 0 or less turns off the bar animation around the set, so the bar
                // jumps back to the start instead of animating down.
                val progress = if (isProgressFromService) serviceProgress else downloadQuantity
                // Resetting the progress must not be animated
                if (progress <= 0) {
                    views.progressBar.setAnimationEnabled(false)
                }
                views.progressBar.setProgress(progress)
                if (progress <= 0) {
                    views.progressBar.setAnimationEnabled(true)
                }
                views.progressText.text = progressText
            }
            // Progress-only updates from onProgress and onMessage stop here, so a stream of
            // updates never replays the show and hide animations.
            if (progressChange) {
                return
            }
            val isOfflineMode = downloadMode === SplashscreenDownloadMode.OFFLINE_MODE
            // The offline switch appears only when the configured mode is not ALL and the zzds.U
            // check on the resources passes.
            val showOfflineSwitch =
                AppController.instance!!.download() != DownloadMode.ALL &&
                        zzds.U(views.resources, false)
            // Each state lists every animated view as either shown or hidden. A view left out of
            // both lists keeps whatever visibility it had.
            when (state) {
                DownloadState.IDLE ->
                    views.hideViews(
                        type, views.confirmButton, views.stopButton, views.downloadButton,
                        views.offlineButton, views.pauseButton, views.forgotPasswordView,
                        views.progressBar, views.progressText, views.offlineSwitchLayout,
                        views.loginLayout, views.passwordLayout
                    )
                DownloadState.WAITING_CREDENTIALS -> {
                    if (showOfflineSwitch) {
                        views.showViews(type, views.offlineSwitchLayout)
                    } else {
                        views.hideViews(type, views.offlineSwitchLayout)
                    }
                    views.showViews(
                        type, views.confirmButton, views.forgotPasswordView, views.loginLayout,
                        views.passwordLayout
                    )
                    views.hideViews(
                        type, views.stopButton, views.downloadButton, views.pauseButton,
                        views.offlineButton, views.progressBar, views.progressText
                    )
                }
                DownloadState.DEFAULT_CREDENTIALS -> {
                    if (showOfflineSwitch) {
                        views.showViews(type, views.offlineSwitchLayout)
                    } else {
                        views.hideViews(type, views.offlineSwitchLayout)
                    }
                    views.showViews(type, views.confirmButton)
                    views.hideViews(
                        type, views.stopButton, views.pauseButton, views.downloadButton,
                        views.offlineButton, views.forgotPasswordView, views.loginLayout,
                        views.passwordLayout, views.progressBar, views.progressText
                    )
                }
                DownloadState.STORED_CREDENTIALS -> {
                    if (showOfflineSwitch) {
                        views.showViews(type, views.offlineSwitchLayout)
                    } else {
                        views.hideViews(type, views.offlineSwitchLayout)
                    }
                    views.showViews(type, views.confirmButton)
                    views.hideViews(
                        type, views.stopButton, views.downloadButton, views.pauseButton,
                        views.offlineButton, views.forgotPasswordView, views.progressBar,
                        views.progressText, views.loginLayout, views.passwordLayout
                    )
                }
                DownloadState.WAITING_FOR_CONFIRMATION -> {
                    views.showViews(type, views.downloadButton, views.offlineButton)
                    views.hideViews(
                        type, views.confirmButton, views.pauseButton, views.stopButton,
                        views.forgotPasswordView, views.progressBar, views.progressText,
                        views.offlineSwitchLayout, views.loginLayout, views.passwordLayout
                    )
                }
                DownloadState.WAITING_FOR_CONFIRMATION_NOT_USABLE -> {
                    views.showViews(type, views.downloadButton)
                    views.hideViews(
                        type, views.confirmButton, views.pauseButton, views.stopButton,
                        views.offlineButton, views.forgotPasswordView, views.progressBar,
                        views.progressText, views.offlineSwitchLayout, views.loginLayout,
                        views.passwordLayout
                    )
                }
                // In offline mode, the paused and downloading screens show the offline button
                // where the stop button would otherwise be.
                DownloadState.PAUSED -> {
                    views.showViews(
                        type, views.pauseButton,
                        if (isOfflineMode) views.offlineButton else views.stopButton
                    )
                    views.hideViews(
                        type, views.confirmButton, views.downloadButton,
                        if (isOfflineMode) views.stopButton else views.offlineButton,
                        views.forgotPasswordView, views.progressBar, views.progressText,
                        views.offlineSwitchLayout, views.loginLayout, views.passwordLayout
                    )
                }
                DownloadState.DOWNLOADING -> {
                    views.hideViews(
                        type, views.confirmButton, views.downloadButton,
                        if (isOfflineMode) views.stopButton else views.offlineButton,
                        views.forgotPasswordView, views.offlineSwitchLayout, views.loginLayout,
                        views.passwordLayout
                    )
                    views.showViews(
                        type, views.pauseButton,
                        if (isOfflineMode) views.offlineButton else views.stopButton,
                        views.progressBar, views.progressText
                    )
                }
                DownloadState.FINISHED ->
                    views.hideViews(
                        type, views.confirmButton, views.offlineSwitchLayout, views.stopButton,
                        views.downloadButton, views.pauseButton, views.offlineButton,
                        views.loginLayout, views.passwordLayout, views.forgotPasswordView,
                        views.progressBar, views.progressText
                    )
                else -> {}
            }
        }
    }
    //endregion

    // region Dialogs

    /** The tags of the dialogs shown by this [Activity]. */
    enum class DialogTag {
        /**
         * The names are used as fragment tags, which lets onCreate find restored dialogs and
         * reattach their listeners.
         */
        DOWNLOAD_STOP_DIALOG,
        LOGOUT_DIALOG,
        TERMS_OF_USE_DIALOG
    }

    /** Shows the dialog to inform the user he is logging out. */
    fun showLogoutDialog() {
        // The dialog is created only when none is attached, so repeated calls from resumeScreen
        // and logout show a single dialog.
        if (supportFragmentManager.findFragmentByTag(DialogTag.LOGOUT_DIALOG.name) == null) {
            val logoutDialog: DialogFragment =
                WaitingDialog.newInstance(
                    zzds.a0(this, R.string.log_out),
                    zzds.a0(this, R.string.please_wait)
                )
            logoutDialog.show(supportFragmentManager, DialogTag.LOGOUT_DIALOG.name)
        }
    }

    /** Asks before stopping the download, as what it downloaded is lost. */
    fun showStopDialog() {
        // An existing dialog is reused; in both cases its positive listener is set to the
        // controller's stop handler.
        val dialog =
            supportFragmentManager.findFragmentByTag(DialogTag.DOWNLOAD_STOP_DIALOG.name) as StopDownloadDialog?
                ?: StopDownloadDialog.create(
                    false,
                    zzds.a0(this, R.string.stop),
                    zzds.a0(this, R.string.sentence_lost_data),
                    zzds.a0(this, R.string.yes)
                ).also { it.show(supportFragmentManager, DialogTag.DOWNLOAD_STOP_DIALOG.name) }
        dialog.positiveListener = downloadController.negativeClickListener
    }

    //endregion Dialogs

    /** Shows the logout dialog and asks the [CacheService] to log out. */
    private fun logout() {
        // The dialog stays up until onDone dismisses it. If the service is not bound, no request
        // is sent.
        showLogoutDialog()
        val service = serviceConnector
        val remoteService = service.remoteService
        if (remoteService != null && service.bound) {
            try {
                remoteService.requestLogout()
            } catch (runtimeException: RemoteException) {
                clearSessionAndShowError(ErrorReport.from(runtimeException).errorInfo)
            }
        }
    }

    /** Clears the session and the saved download mode, then shows the given error. */
    private fun clearSessionAndShowError(error: ErrorInfo) {
        // Credentials and the saved download mode are cleared before the error is shown, so the
        // re-evaluation in showError starts from a blank session.
        AppParameters.clearCredentials()
        DownloadStateStore.save(this, null)
        onError(error)
    }

    /**
     * Views are looked up lazily on first read. Those with an expand and collapse pair register it
     * in animationsByView at that moment. showViews and hideViews skip views with no entry, such
     * as messageView and the input fields.
     */
    class SplashViews(view: View) : BaseViewHolder(view) {
        /**
         * Holds the last text pushed into messageView, which updateViews compares against before
         * setting new text.
         */
        var currentMessage: String? = null
        val messageView: TalrerelTextView by lazy {
            findView(R.id.splashscreen_message) as TalrerelTextView
        }
        val progressBar: TalrerelProgressBar by lazy {
            val bar = findView(R.id.splashscreen_progressbar) as TalrerelProgressBar
            animationsByView[bar] = Pair(ViewAnimation.EXPAND_HEIGHT, ViewAnimation.COLLAPSE_HEIGHT)
            bar
        }
        val progressText: TalrerelTextView by lazy {
            val text = findView(R.id.splashscreen_progress_text) as TalrerelTextView
            animationsByView[text] = Pair(ViewAnimation.EXPAND_HEIGHT, ViewAnimation.COLLAPSE_HEIGHT)
            text
        }
        val loginLayout: View by lazy {
            val layout = findView<View>(R.id.splashscreen_login_layout)
            animationsByView[layout] = Pair(ViewAnimation.EXPAND_HEIGHT, ViewAnimation.COLLAPSE_HEIGHT)
            layout
        }
        val loginField: EditText by lazy {
            findView(R.id.splashscreen_login_field) as EditText
        }
        val offlineSwitchLayout: View by lazy {
            val layout = findView<View>(R.id.splashscreen_offlinemode_layout)
            animationsByView[layout] = Pair(ViewAnimation.EXPAND_HEIGHT, ViewAnimation.COLLAPSE_HEIGHT)
            layout
        }
        val offlineSwitch: SwitchCompat by lazy {
            findView(R.id.splashscreen_offlinemode_switch) as SwitchCompat
        }
        val loginClearButton: View by lazy {
            findView(R.id.splashscreen_login_clear)
        }
        val passwordLayout: View by lazy {
            val layout = findView<View>(R.id.splashscreen_password_layout)
            animationsByView[layout] = Pair(ViewAnimation.EXPAND_HEIGHT, ViewAnimation.COLLAPSE_HEIGHT)
            layout
        }
        val passwordField: EditText by lazy {
            findView(R.id.splashscreen_password_field) as EditText
        }
        val passwordClearButton: View by lazy {
            findView(R.id.splashscreen_password_clear)
        }
        val forgotPasswordView: TextView by lazy {
            val view = findView(R.id.splashscreen_forgotten_password) as TextView
            animationsByView[view] = Pair(ViewAnimation.EXPAND_HEIGHT, ViewAnimation.COLLAPSE_HEIGHT)
            view
        }
        val confirmButton: Button by lazy {
            val button = findView(R.id.splashscreen_confirm) as Button
            animationsByView[button] = Pair(ViewAnimation.EXPAND_HEIGHT, ViewAnimation.COLLAPSE_HEIGHT)
            button
        }
        val pauseButton: Button by lazy {
            val button = findView(R.id.splashscreen_pause) as Button
            animationsByView[button] = Pair(ViewAnimation.EXPAND_HEIGHT, ViewAnimation.COLLAPSE_HEIGHT)
            button
        }
        val downloadButton: Button by lazy {
            val button = findView(R.id.splashscreen_download) as Button
            animationsByView[button] = Pair(ViewAnimation.EXPAND_HEIGHT, ViewAnimation.COLLAPSE_HEIGHT)
            button
        }
        val offlineButton: Button by lazy {
            val button = findView(R.id.splashscreen_offline) as Button
            animationsByView[button] = Pair(ViewAnimation.EXPAND_HEIGHT, ViewAnimation.COLLAPSE_HEIGHT)
            button
        }
        val stopButton: Button by lazy {
            val button = findView(R.id.splashscreen_stop) as Button
            animationsByView[button] = Pair(ViewAnimation.EXPAND_HEIGHT, ViewAnimation.COLLAPSE_HEIGHT)
            button
        }
        private val animationsByView:
            MutableMap<View, Pair<ViewAnimation, ViewAnimation>> =
            LinkedHashMap()

        /**
         * The progress bar range is set to 1000. The forgot-password view gets an HTML link built
         * around the forgot_password text, or an empty string when the reset link is turned off.
         */
        override fun onCreate2(bundle: Bundle?) {
            progressBar.max = 1000
            forgotPasswordView.text =
                if (resources.getBoolean(R.bool.splaschscreen_display_password_reset)) {
                    "<a href=\"SITE_ENDPOINT/users/password/new\">" +
                            zzds.d0(this, R.string.forgot_password) + "</a>"
                } else {
                    ""
                }
            // When the resource flag is set, underlining is OR-ed into each button's existing
            // paint flags.
            if (resources.getBoolean(R.bool.splashscreen_underline_button)) {
                confirmButton.paintFlags = confirmButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                pauseButton.paintFlags = pauseButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                stopButton.paintFlags = stopButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                downloadButton.paintFlags = downloadButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                offlineButton.paintFlags = offlineButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
        }

        /**
         * Hides the given [Array] of Views.
         *
         * @param animationType [AnimationType] Whether or not to animate the hide.
         * @param views vararg [View]: The views to hide.
         */
        fun hideViews(
            animationType: AnimationType,
            vararg views: View
        ) {
            for (view in views) {
                // A view with no registered pair is skipped rather than treated as an error.
                val animationPair = animationsByView[view] ?: continue
                ViewAnimator(view, animationPair.second)
                    .setAnimMode(animationType)
                    .start()
            }
        }

        /**
         * Shows the given [Array] of Views.
         *
         * @param animationType [AnimationType] Whether or not to animate the show.
         * @param views vararg [View]: The views to show.
         */
        fun showViews(
            animationType: AnimationType,
            vararg views: View
        ) {
            for (view in views) {
                val animationPair = animationsByView[view] ?: continue
                ViewAnimator(view, animationPair.first)
                    .setAnimMode(animationType)
                    .start()
            }
        }
    }

    /**
     * The index passed in onCreate selects the button behaviour. Download (3) and pause (1) share
     * startDownloadFlow, which acts according to the current state.
     */
    private class ClickHandler internal constructor(
        private val index: Int,
        private val activity: SplashScreenActivity
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when (index) {
                // The terms of use come first; their confirm goes on with the login.
                0 -> if (!zzds.p0(activity, activity.supportFragmentManager, activity.downloadController.positiveClickListener, true)) {
                    activity.downloadController.applyCredentials(true)
                }
                1 -> activity.downloadController.startDownloadFlow()
                2 -> activity.showStopDialog()
                3 -> activity.downloadController.startDownloadFlow()
                // Offline goes straight to the finish path, opening the app from the cached
                // catalog when the cache allows it.
                4 -> activity.downloadController.finishDownload()
                else -> {}
            }
        }
    }

    private class ViewFocusAction(
        private val index: Int,
        private val activity: SplashScreenActivity
    ) : Function1<View?, Unit> {
        override fun invoke(view: View?) {
            // Index 0 clears the login field, and any other index clears the password field.
            val textView = if (index == 0) activity.views.loginField else activity.views.passwordField
            textView.setText(null as CharSequence?)
        }
    }

    private fun bindClearButton(
        editTextView: View,
        clearButton: View,
        onClick: (View) -> Unit
    ) {
        // INVISIBLE rather than GONE keeps the field's width stable when the clear button appears.
        // The initial visibility follows the focus at binding time.
        editTextView.onFocusChangeListener = FocusListener(clearButton)
        clearButton.visibility = if (editTextView.hasFocus()) View.VISIBLE else View.INVISIBLE
        clearButton.setOnClickListener(onClick)
    }

    private class FocusListener(
        /** The view whose visibility is changed. */
        private val view: View
    ) : View.OnFocusChangeListener {
        override fun onFocusChange(
            viewWithFocus: View,
            hasFocus: Boolean
        ) {
            // The focused view argument is ignored; the listener only toggles the clear button it
            // was built with.
            view.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
        }
    }

    /**
     * Shows an analyzed error in the message area.
     *
     * @param errorInfo The info about the error.
     * @param mayBeReported boolean: Whether the error may be reported.
     */
    fun showError(
        errorInfo: ErrorInfo,
        mayBeReported: Boolean = true
    ) {
        // The tester is told first, then the ErrorInfo's dismiss runs before its message is read.
        TalrerelApplication.automaticTester?.onError(this, errorInfo.throwable, mayBeReported)
        errorInfo.dismiss()
        var message: String? = null
        // Only DISPLAYED errors produce text, taken in order from the explicit message, then the
        // throwable's localized message, then the generic error. Silent errors leave the message
        // null, which turns into an empty and then a null message.
        when (errorInfo.type) {
            ReportType.DISPLAYED -> {
                tutorial.hide()
                message =
                    errorInfo.message
                        ?: if (errorInfo.throwable != null &&
                            errorInfo.throwable!!.localizedMessage != null
                        ) {
                            errorInfo.throwable!!.localizedMessage
                        } else {
                            zzds.a0(this, R.string.error_generic)
                        }
            }
            else -> {}
        }

        val isExact =
            if (errorInfo.throwable == null) {
                false
            } else {
                ExceptionUtils.isExactlyOf(errorInfo.throwable!!)
            }

        downloadController.dismiss()
        val text = StringBuilder(message ?: "")
        // For exact errors, the login hint is appended. On a phone, "X" with hint H becomes
        // "X<br/>H"; tablets add a second break. An empty message gets the hint alone.
        if (isExact &&
            downloadController.bigMessageHint != null
        ) {
            if (message != null && message.isNotEmpty()) {
                text.append("<br/>")
                if (resources.getBoolean(R.bool.is_tablet)) {
                    text.append("<br/>")
                }
            }
            text.append(downloadController.bigMessageHint)
        }
        downloadController.setMessage(text.toString(), true)
        // Every error drops the state to IDLE. A forced update is abandoned if the service is
        // disconnected, and refreshDownloadState(true) recomputes the screen, skipping the tester
        // shortcut and the offline auto-resume.
        downloadController.state = DownloadState.IDLE
        if (!serviceConnector.isConnected(this)) {
            downloadController.adjustForceUpdateMode()
        }
        downloadController.refreshDownloadState(true)
    }

    /**
     * Every ErrorHandler report is shown as possibly reportable.
     */
    override fun onError(error: ErrorInfo) {
        showError(error, true)
    }

    /**
     * State becomes DOWNLOADING before the service call, and pending delayed actions are cleared
     * so they cannot undo it.
     */
    override fun onStartDownload() {
        val controller = downloadController
        tutorial.onDownloadStarted()
        DownloadManager.getInstance().apiMode = AppController.getAppImplementation().apiMode
        controller.state = DownloadState.DOWNLOADING
        controller.dismiss()
        val downloadAll = AppParameters.getBoolean(applicationContext, "DOWNLOAD_ALL_SWITCH")
        // FORCE_UPDATE keeps its identity, but its inner mode becomes ALL when the switch is on or
        // the configured mode otherwise. OFFLINE_MODE is left alone. Any other mode becomes ALL
        // with the switch on, so a REQUIRED_ONLY user with the switch on sends "ALL".
        when (controller.downloadMode) {
            SplashscreenDownloadMode.FORCE_UPDATE ->
                SplashscreenDownloadMode.FORCE_UPDATE.setDownloadMode(
                    if (downloadAll) DownloadMode.ALL else AppController.instance!!.download()
                )
            SplashscreenDownloadMode.OFFLINE_MODE -> {}
            else ->
                controller.downloadMode =
                    if (downloadAll) SplashscreenDownloadMode.ALL else defaultDownloadMode()
        }

        val service = serviceConnector
        val mode = controller.downloadMode
        val remoteService = service.remoteService
        // The service receives the enum constant's name. If it is not bound, nothing is sent, yet
        // the screen still shows DOWNLOADING.
        if (remoteService != null && service.bound) {
            try {
                remoteService.startDownload(mode.name)
            } catch (runtimeException: RemoteException) {
                onError(ErrorReport.from(runtimeException).errorInfo)
            }
        }
        controller.refresh(AnimationType.ANIMATE)
    }

    override fun onCatalogAccessCancelled() {
        // After the catalog-access choice is cancelled, credentials are dropped, so the refresh
        // lands on the credential screen.
        AppParameters.clearCredentials()
        downloadController.refreshDownloadState(false)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded to the automatic tester when one is running; the activity
        // handles nothing else here.
        TalrerelApplication.automaticTester?.onActivityResult(this, requestCode, resultCode, data)
    }
}
