/*
 * Coordinates opening the app, either from a plain launch or from a deep link. start() restores
 * deep-link state that an earlier run stored, starts the AppState check, and hands off to
 * filterDeepLink. filterDeepLink either ends the deep-link phase at once through onDeepLinkTimeout
 * or starts a Branch session with a timeout job. onDeepLinkTimeout records the result and calls
 * openAppOrDeepLink. That method waits until isReady, deepLinkReceived and the AppState check are
 * all set, then resolves a StartMode and checks permission where needed. It then dispatches the
 * link through DeepLinkCallbacks to a loader job, or opens home or the configurator, and
 * reportError finishes the activity on failure.
 */
package com.talrerel.quadenix.android.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.activities.LinkActivity
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.branch.referral.Branch
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import kotlinx.coroutines.MainScope
import shared.platform.app.android.errors.WrongLinkException
import app.activities.base.HomeActivityBase
import shared.platform.app.android.opening.AppState
import app.support.BugReportHelper
import app.support.CatalogItemLoader
import app.support.CloseInvoker
import app.support.DeepLinkLauncher
import app.support.DeeplinkListener
import app.support.FurnitureSingleLoader
import app.support.FurnitureSubscriber
import app.data.db.DataLayer
import app.configuration.accessory.PreferencesData
import app.crash.report.CrashReporter
import app.project.state.ConfigurationSession
import app.analytics2.Analytics
import app.analytics2.AppController
import app.analytics2.AnalyticsSink.AppEvent
import app.configurator.load.CancelAllJobsAction
import app.configurator.load.ConfiguratorLoader
import app.configurator.load.JobRegistry
import app.configurator.load.ProjectLoader
import app.configurator.load.StartCountIncrement
import app.lib.core.shared.logic.tasks.Subscriptions
import permission.PermissionHelper
import app.secure.prefs.AppParameters

/**
 * Observes the activity lifecycle only so that onResume can resume an unfinished AppState check;
 * start resets the opening flags, so one instance can go through repeated start/release cycles.
 */
class AppOpeningManager: DefaultLifecycleObserver {

    /**
     * Set by start and nulled by release; openAppOrDeepLink and onLinkReceived do nothing while it
     * is null, and loadFurniture then falls back to a fixed message.
     */
    var activity: FragmentActivity? = null

    /**
     * One of the three gates of openAppOrDeepLink; start sets it to false and nothing in this
     * class sets it to true.
     */
    var isReady: Boolean = false
    /**
     * Second gate: set to true by cancelTimeout, and stored or restored through the
     * DEEP_LINK_RECEIVED parameter.
     */
    var deepLinkReceived: Boolean = false
    /**
     * Becomes true only once the permission step passes, which switches openAppOrDeepLink from its
     * resolve-and-check branch to its opening branch.
     */
    private var contentReady: Boolean = false
    /**
     * Null means no link; a stored empty value is read back as null in start.
     */
    private var deepLinkUri: String? = null
    /**
     * Only read when origin is DEEP_LINK and no uri arrived, as the error to report.
     */
    private var deepLinkError: Throwable? = null

    /** Handler whose pending callbacks are cleared on release. */
    private val timeoutHandler: Handler = Handler()

    /** Deep link callback handler. */
    private val deepLinkCallbacks: DeepLinkCallbacks = DeepLinkCallbacks()

    /** Registered jobs of this use case. */
    val openingJobs: Subscriptions = Subscriptions()

    /** Jobs scheduler. */
    private val jobScheduler: JobRegistry = JobRegistry(MainScope())

    /** State of the ARCore support check. */
    private val appState: AppState = AppState(this)

    /** Opening origin. */
    private var origin: OpeningOrigin = OpeningOrigin.APP_START


    /**
     * Start the opening process for the given activity.
     */
    fun start(activity: FragmentActivity, origin: OpeningOrigin) {
        this.activity = activity
        // Registering makes onResume fire for this activity; release removes it again.
        activity.lifecycle.addObserver(this)
        this.origin = origin
        // The flags are cleared first and then overwritten by whatever onDeepLinkTimeout stored in
        // an earlier run.
        this.isReady = false
        this.deepLinkReceived = false
        this.contentReady = false
        this.deepLinkUri = null
        appState.reset()

        // Round trip with onDeepLinkTimeout, which stores an empty string for no link; this line
        // maps that back to null.
        val uri = AppParameters.getString(activity, "DEEP_LINK_URI")
        this.deepLinkUri = if (uri.isNullOrEmpty()) null else uri
        this.deepLinkReceived = AppParameters.getBoolean(
            activity,
            "DEEP_LINK_RECEIVED"
        )

        // Check google play upgrades
        appState.checkGooglePlayUpgrades()
        // Runs last because its early exits call onDeepLinkTimeout synchronously, which may open
        // the app before start returns.
        filterDeepLink()
    }

    /**
     * Clean opening manager.
     */
    fun release() {
        openingJobs.clear()
        jobScheduler.cancel(CancelAllJobsAction)
        activity?.lifecycle?.removeObserver(this)
        timeoutHandler.removeCallbacksAndMessages(null)
        // Cleared after removeObserver has used it, so later calls see no activity.
        this.activity = null
    }

    /**
     * Open app or continue deep link process.
     */
    fun openAppOrDeepLink() {
        activity?.let {
            // Returns silently unless all three gates hold, so each event that sets a gate has to
            // call this method again to make progress.
            if (isReady && deepLinkReceived && appState.checkDone) {
                // Second pass: reached only through proceedAfterPermission, which sets
                // contentReady and then recurses.
                if (contentReady) {
                    val uri = this.deepLinkUri
                    // Example: with ar_required_for_app_start true and AR missing from the
                    // supported modes, a toast is shown and the activity finishes before the
                    // stored link is cleared, so that link stays stored.
                    if (it.resources.getBoolean(R.bool.ar_required_for_app_start) &&
                        !AppParameters.getSupportedModes(it).contains(Mode3d.AR)) {
                        Toast.makeText(it, R.string.ar_required_cannot_start, Toast.LENGTH_LONG).show()
                        it.finish()
                        return
                    }
                    // Reset the deep link status.
                    AppParameters.setString(it, "DEEP_LINK_URI", "")
                    AppParameters.setBoolean(it, "DEEP_LINK_RECEIVED", false)
                    // Open App.
                    if (uri != null) {
                        // Uses the local copy taken above; deepLinkUri itself is left unchanged.
                        deepLinkCallbacks.onLinkReceived(uri)
                    } else {
                        // Without a uri the origin decides: a plain launch opens the start page,
                        // while a DEEP_LINK origin means the link failed, and the failure is
                        // reported.
                        when (origin) {
                            // Start from basic app launch.
                            OpeningOrigin.APP_START -> activity?.let { activity ->
                                if (BugReportHelper.reportEnabled) {
                                    // When bug reporting is enabled, sending the report replaces
                                    // the normal start, and no START event is tracked.
                                    BugReportHelper.sendErrorReport(
                                        openingJobs,
                                        CloseInvoker,
                                        null,
                                        activity
                                    )
                                } else {
                                    Analytics.trackAppEvent(AppEvent.START)
                                    StartCountIncrement(DataLayer.instance!!.get(DataLayer.DataType.PREFERENCES) as PreferencesData)
                                    // Resolves home or the configurator with a null uri.
                                    startDeepLinkTarget(activity)
                                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                                    // The activity is left open when automatic testing is enabled.
                                    if (!TalrerelApplication.isAutomaticTestingEnabled())
                                        activity.finish()
                                }
                            }
                            // Start from error deep link.
                            OpeningOrigin.DEEP_LINK -> reportError(deepLinkError
                                    ?: NullPointerException("No deep link to open ! "))
                        }
                    }
                } else {
                    // Ask permission if needed before opening.
                    val proceedAfterPermission: () -> Unit = {
                        contentReady = true
                        openAppOrDeepLink()
                    }
                    // Example: a uri with deepLinkType=furniture_opening resolves to
                    // DEEP_LINK_WITH_PERMISSION, while no uri resolves to HOME or CONFIGURATOR
                    // depending on no_app_navigation.
                    when (DeepLinkParser.resolveStartMode(it, deepLinkUri)) {
                        StartMode.DEEP_LINK_NO_PERMISSION,
                        StartMode.HOME -> proceedAfterPermission()
                        // When PermissionHelper reports no permission, the method returns without
                        // opening and contentReady stays false; the null argument is passed
                        // through unchanged.
                        StartMode.CONFIGURATOR,
                        StartMode.DEEP_LINK_WITH_PERMISSION ->
                            if (PermissionHelper.hasPermission(it, null)) proceedAfterPermission()
                    }
                }
            }
        }
    }

    /**
     * Assembles, without subscribing, a Single that looks up a catalog and then a furniture in it.
     * An empty catalog lookup becomes CatalogNotFoundException and an empty furniture lookup
     * becomes a not-found error, both carrying the wrong-link message. singleOrError fails if more
     * than one furniture is emitted. Lookups run on the computation scheduler and results arrive
     * on the main thread.
     */
    fun loadFurniture(catalogId: Long, furnitureId: Long?, furnitureRef: String?): Single<Furniture> {
        // Same precondition as FurnitureLookupMapper; the link handlers check it before calling,
        // so they never reach this throw.
        if (furnitureId == null && furnitureRef == null)
            throw IllegalArgumentException("Cannot get furniture without info")
        val errorWrongLinkMessage =
            activity.let { if (it != null) zzds.a0(it, R.string.error_wrong_link) else "Wrong link" }
        return DataLayer.instance!!.catalogs()
                .getCatalogById(catalogId)
                .subscribeOn(Schedulers.computation())
                // Missing catalog publisher
                .switchIfEmpty(CatalogNotFoundPublisher(errorWrongLinkMessage, catalogId))
                .flatMap(FurnitureLookupMapper(furnitureId, furnitureRef))
                // Missing furniture publisher
                .switchIfEmpty(FurnitureNotFoundPublisher(furnitureId, furnitureRef, errorWrongLinkMessage))
                .singleOrError().observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * If needed, start process to open app from deep link.
     */
    private fun filterDeepLink() {
        val activity = this.activity
        if (activity == null) {
            // No activity: ends the deep-link phase at once with an error and no uri.
            onDeepLinkTimeout(null, NullPointerException("No linked activity in deep link manager."))
        } else if (!activity.resources.getBoolean(R.bool.is_branch_enabled)) {
            // Branch disabled by resource: treated as an immediate timeout with no link, so
            // opening proceeds on the restored or empty state.
            onDeepLinkTimeout(null, null)
        } else {
            // Computed before the Branch session starts and passed to the listener together with
            // the raw intent data.
            val deepLinkPath = DeepLinkParser.getDeepLinkWebPath(activity)
            val branch = Branch.getInstance()
            // When tracking is disabled, the session state is forced back to UNINITIALISED before
            // init is called.
            if (branch.trackingController.trackingDisabled) {
                branch.initState_ = Branch.SESSION_STATE.UNINITIALISED
            }
            val data = activity.intent.data
            Branch.sessionBuilder(activity)
                .withData(data)
                .withCallback(DeeplinkListener(deepLinkPath, data, activity, deepLinkCallbacks))
                .init()
            // Set a timeout for fetching Branch deep link.
            jobScheduler.launch(DEEP_LINK_TIMEOUT_JOB, DeepLinkLauncher(deepLinkCallbacks))
        }
    }

    /**
     * Method to call when deep link loading ends or times out.
     */
    fun onDeepLinkTimeout(
        uri: String?, error: Throwable?
    ) {
        // Cancel and record first, so deepLinkReceived is already true when the gate in
        // openAppOrDeepLink is checked.
        cancelTimeout(uri, error)
        activity?.let {
            // Stored so a later start() restores this result; null is stored as an empty string,
            // which start maps back to null.
            AppParameters.setString(it, "DEEP_LINK_URI", deepLinkUri ?: "");
            AppParameters.setBoolean(it, "DEEP_LINK_RECEIVED", deepLinkReceived)
        }
        openAppOrDeepLink();
    }

    /**
     * Prepare states to cancel deep link actions.
     */
    private fun cancelTimeout(
            uri: String?,
            error: Throwable?
    ) {
        // Called on every path, including the early exits of filterDeepLink, where no timeout job
        // was launched.
        jobScheduler.cancel(DEEP_LINK_TIMEOUT_JOB)
        // Trigger deep link continuation.
        deepLinkReceived = true
        // A null uri keeps the value restored by start, so a stored home_opening link survives a
        // timeout with no result; error is overwritten on every call, with null as well.
        deepLinkUri = uri ?: deepLinkUri
        deepLinkError = error
    }

    /**
     * Report error.
     */
    fun reportError(e: Throwable) {
        // Reported silently, then the user sees a toast and the activity finishes; with no
        // activity, only the report is sent.
        CrashReporter.ReportConfig(
            type = CrashReporter.ReportType.SILENT,
            throwable = e
        ).report()
        activity?.let {
            // The toast is posted through runOnUiThread, while finish() is called directly on the
            // current thread.
            it.runOnUiThread(ErrorToastRunnable(it, e))
            it.finish()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        // Resume an ARCore check that was started but not finished.
        if (appState.checkRequested && !appState.checkDone) {
            // Nothing happens when no check was requested or the check has already finished.
            appState.resumeCheck()
        }
    }

    /**
     * Open WebLink when App is started.
     */
    inner class DeepLinkCallbacks {
        /** The manager these callbacks report to, for the link listener and the timeout job. */
        val owner: AppOpeningManager get() = this@AppOpeningManager

        /**
         * Dispatches a link by its deepLinkType query value. Malformed or unknown links end in
         * reportError with the wrong-link message, which finishes the activity. Valid category and
         * furniture links start a loader job in openingJobs under ANDROID_CONFIGURATOR_OPENER.
         */
        fun onLinkReceived(intentUri: String) {
            activity?.let {
                when (DeepLinkParser.parseDeepLinkType(intentUri)) {

                    DeepLinkType.HOME_OPENING -> {
                        // A home link counts as a wrong link when no_app_navigation is set.
                        if (it.resources.getBoolean(R.bool.no_app_navigation)) {
                            reportError(WrongLinkException(zzds.a0(it, R.string.error_wrong_link)))
                        } else {
                            activity?.let {
                                DeepLinkParser.startDeepLinkTarget(it)
                            }
                        }
                    }

                    DeepLinkType.CATEGORY_OPENING -> {
                        // Example: categoryId=abc and a missing categoryId both parse to null and
                        // are reported as a wrong link.
                        val categoryId: Long? = DeepLinkParser.parseLongParam(intentUri, "categoryId")
                        if (categoryId == null) {
                            reportError(WrongLinkException(zzds.a0(it, R.string.error_wrong_link)))
                        } else {
                            this@AppOpeningManager.openingJobs.start(
                                ANDROID_CONFIGURATOR_OPENER,
                                CatalogItemLoader(this@AppOpeningManager, categoryId)
                            )
                        }
                    }

                    DeepLinkType.DATASHEET_OPENING -> {
                        val catalogId: Long? = DeepLinkParser.parseLongParam(intentUri, "catalogId")
                        val furnitureId: Long? = DeepLinkParser.parseLongParam(intentUri, "furnitureId")
                        val furnitureRef: String? = DeepLinkParser.getQueryParam(intentUri, "furnitureRef")
                        // Same check as the precondition of loadFurniture, so loadFurniture cannot
                        // throw here.
                        if (catalogId == null || (furnitureId == null && furnitureRef == null)) {
                            reportError(WrongLinkException(zzds.a0(it, R.string.error_wrong_link)))
                        } else {
                            // loadFurniture only assembles the Single; the loader receives it
                            // unsubscribed.
                            openingJobs.start(
                                ANDROID_CONFIGURATOR_OPENER,
                                FurnitureSingleLoader(
                                    this@AppOpeningManager,
                                    loadFurniture(catalogId, furnitureId, furnitureRef)
                                )
                            )
                        }
                    }

                    DeepLinkType.FURNITURE_OPENING -> {
                        val catalogId = DeepLinkParser.parseLongParam(intentUri, "catalogId")
                        val furnitureId = DeepLinkParser.parseLongParam(intentUri, "furnitureId")
                        val furnitureRef = DeepLinkParser.getQueryParam(intentUri, "furnitureRef")
                        if (catalogId == null || (furnitureId == null && furnitureRef == null)) {
                            reportError(WrongLinkException(zzds.a0(it, R.string.error_wrong_link)))
                        } else {
                            // Stored even when absent, as an empty string, so a token from an
                            // earlier link is overwritten.
                            AppParameters.setString(
                                it, "EXTERNAL_TOKEN_ID",
                                DeepLinkParser.getQueryParam(intentUri, "external_token_id") ?: ""
                            )
                            this@AppOpeningManager.openingJobs.start(
                                ANDROID_CONFIGURATOR_OPENER,
                                FurnitureSubscriber(
                                    this@AppOpeningManager,
                                    loadFurniture(catalogId, furnitureId, furnitureRef)
                                )
                            )
                        }
                    }

                    // Also reached for a missing, empty or "default" type value.
                    DeepLinkType.NOT_RECOGNIZED -> reportError(
                        WrongLinkException(zzds.a0(it, R.string.error_wrong_link))
                    )
                }
            }
        }
    }

    /**
     * Type of a deep link, given by its "deepLinkType" parameter.
     */
    enum class DeepLinkType(val uriValue: String) {
        /**
         * Also returned for null, empty or unmatched values.
         */
        NOT_RECOGNIZED("default"),
        CATEGORY_OPENING("category_opening"),
        DATASHEET_OPENING("datasheet_opening"),
        FURNITURE_OPENING("furniture_opening"),
        HOME_OPENING("home_opening");

        companion object {
            /**
             * Find the type whose uri value matches the given one, ignoring case.
             */
            fun fromUriValue(value: String?): DeepLinkType {
                // Case-insensitive scan in declaration order; for example, "Furniture_Opening"
                // gives FURNITURE_OPENING, while null, "" or "unknown" give NOT_RECOGNIZED.
                value?.let {
                    if (it.isNotEmpty()) {
                        values().forEach { deepLinkType ->
                            if (deepLinkType.uriValue.equals(it, true))
                                // Non-local return: it leaves fromUriValue, not just the forEach
                                // lambda.
                                return deepLinkType
                        }
                    }
                }
                return NOT_RECOGNIZED
            }
        }
    }

    /**
     * Specify the origin of the app opening.
     */
    enum class OpeningOrigin {
        /**
         * Plain launch: with no uri, the start page is opened.
         */
        APP_START,
        /**
         * Opening after a link: with no uri, the recorded deep-link error is reported.
         */
        DEEP_LINK
    }

    enum class StartMode {
        /**
         * Chosen when there is no link and no_app_navigation is set; openAppOrDeepLink then
         * requires the permission.
         */
        CONFIGURATOR,
        /**
         * For deep links opened without a permission check.
         */
        DEEP_LINK_NO_PERMISSION,
        /**
         * For furniture deep links, opened after a permission check.
         */
        DEEP_LINK_WITH_PERMISSION,
        /**
         * App without deep link.
         */
        HOME
    }

    /**
     * Helpers for branch Manager to filter deep link mode.
     */
    companion object DeepLinkParser {

        /**
         * Key shared by the launch in filterDeepLink and the cancel in cancelTimeout.
         */
        private const val DEEP_LINK_TIMEOUT_JOB = "DEEP_LINK_TIMEOUT_JOB"

        /**
         * Key under which every link loader job is started in openingJobs.
         */
        private const val ANDROID_CONFIGURATOR_OPENER = "AndroidConfiguratorOpener"

        /**
         * To extract the deepLinkType
         */
        fun parseDeepLinkType(intentDataString: String): DeepLinkType {
            return DeepLinkType.fromUriValue(getQueryParam(intentDataString, "deepLinkType"))
        }

        /**
         * To extract a Long param in intentDataString
         */
        fun parseLongParam(intentDataString: String, paramName: String): Long? {
            // Example: "catalogId=12&x=1" gives 12; a value of "1a", or an empty value, fails
            // toLong and gives null.
            val value = getQueryParam(intentDataString, paramName) ?: return null
            return try {
                value.toLong()
            } catch (e: NumberFormatException) {
                null
            }
        }

        /**
         * To extract a String param in intentDataString
         */
        fun getQueryParam(intentDataString: String, paramName: String): String? {
            // Plain substring search over the whole string rather than over parsed parameters; the
            // first occurrence of the name wins.
            val startIndex: Int = intentDataString.indexOf(paramName)
            if (startIndex == -1)
                return null
            // Skips the name plus one character, the expected "=". Example:
            // "...?catalogId=7&furnitureId=3" with "catalogId" gives "7&furnitureId=3", which is
            // cut to "7" below.
            val dataString = intentDataString.substring(startIndex + paramName.length + 1)
            // Remove rest of chain
            val list: List<String> = dataString.split("&".toRegex()).dropLastWhile { it.isEmpty() }
            return list.firstOrNull()
        }

        /**
         * To retrieve the deep link path from a Branch link, or the QR code link, from intent data string.
         */
        private fun getDeepLinkWebPath(activity: Activity): String? {
            // Only LinkActivity intents are searched for a $deeplink_path marker, in raw or
            // percent-encoded form; without a marker, the raw data string is kept as is.
            var dataString: String? = if (activity.javaClass == LinkActivity::class.java) {
                var intentDataString = activity.intent.dataString
                if (intentDataString != null && (intentDataString.contains("\$deeplink_path") ||
                            intentDataString.contains("%24deeplink_path", true))) {
                    try {
                        // Example: a decoded "...&$deeplink_path=/shop" yields "shop", because the
                        // marker and the two characters after it are skipped.
                        val decodedUri: String = URLDecoder.decode(intentDataString, "UTF-8")
                        val startIndex = decodedUri.indexOf("\$deeplink_path")
                        intentDataString = if (startIndex == -1)
                            // Happens when the case-insensitive check matched, for example
                            // "%24DEEPLINK_PATH", but the case-sensitive search in the decoded
                            // text finds no "$deeplink_path".
                            null
                        else
                            decodedUri.substring(startIndex + "\$deeplink_path".length + 2)
                    } catch (e: UnsupportedEncodingException) {
                        // On a decode failure, the exception is reported and the undecoded string
                        // is returned.
                        AppController.getAppImplementation().reportException(e, true)
                        e.printStackTrace()
                    } catch (e: IllegalArgumentException) {
                        AppController.getAppImplementation().reportException(e, true)
                        e.printStackTrace()
                    }
                }
                intentDataString
            } else {
                null
            }
            // Fallback for any activity: raw intent data is used if it starts with the text
            // obtained for qr_code_protocol.
            if (dataString == null) {
                val intentUri = activity.intent.dataString
                dataString = if (intentUri != null && intentUri.startsWith(zzds.a0(activity, R.string.qr_code_protocol))) {
                    intentUri
                } else
                    null
            }
            return dataString
        }

        /**
         * To navigate to the right start page.
         */
        fun startDeepLinkTarget(activity: Activity) {
            // App in testing mode, ask for deeplink tested feature.
            if (TalrerelApplication.isAutomaticTestingEnabled())
                // The tester opens the target, and the normal navigation below is skipped.
                TalrerelApplication.automaticTester!!.openTarget(activity)
            else {
                // With a null uri only HOME or CONFIGURATOR can come back; the deep-link modes
                // share the home branch.
                when (val startMode = resolveStartMode(activity, null)) {
                    StartMode.HOME,
                    StartMode.DEEP_LINK_NO_PERMISSION,
                    StartMode.DEEP_LINK_WITH_PERMISSION -> {
                        val intent = HomeActivityBase.homeIntent(activity)
                        // FLAG_ACTIVITY_CLEAR_TOP brings an existing home instance forward and
                        // clears the activities above it.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        LinkActivity.addExternalFlags(activity, intent)
                        activity.startActivity(intent)
                    }
                    StartMode.CONFIGURATOR -> {
                        val catalog = DataLayer.instance!!.catalogs().getCatalog(false)
                        ConfiguratorLoader.refresh(
                            ConfigurationSession().also {
                                with(it) {
                                    currentAction =
                                        ConfigurationSession.ConfigurationAction.CLEAN_LOAD_PROJECT_WITH_TRANSFORMATIONS
                                    // Without a catalog, the session falls back to VIEWER mode.
                                    mode3d =
                                        if (catalog == null) Mode3d.VIEWER
                                        else ProjectLoader.resolveVisualizationMode(catalog)
                                }
                            })
                    }
                    else -> throw IllegalArgumentException("Unsupported start mode : $startMode")
                }
            }
        }

        /**
         * Return the wanted configurator opening mode.
         */
        fun resolveStartMode(context: Context?, deepLinkUri: String?): StartMode {
            // context is only dereferenced when there is no uri. Example: a null uri with
            // no_app_navigation false gives HOME; a furniture_opening uri gives
            // DEEP_LINK_WITH_PERMISSION; any other uri, even an unrecognized one, gives
            // DEEP_LINK_NO_PERMISSION.
            return if (deepLinkUri == null) {
                if (context!!.resources.getBoolean(
                                R.bool.no_app_navigation
                        )
                )
                    StartMode.CONFIGURATOR
                else
                    StartMode.HOME
            } else if (parseDeepLinkType(deepLinkUri) == DeepLinkType.FURNITURE_OPENING) {
                StartMode.DEEP_LINK_WITH_PERMISSION
            } else {
                StartMode.DEEP_LINK_NO_PERMISSION
            }
        }

    }
}
