// Stand-in for the Branch deep-link SDK, which needs a Branch key this project does not hold and
// Branch's servers to resolve links: a session reports no referring link unless a test hands it
// one with simulateLinkClick. Fields the app reaches directly keep Branch's own names.
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/**
 * The Branch session of the process: its tracking switch, its state, and the session requests
 * waiting to be answered.
 */
class Branch private constructor(context: Context) {

    @JvmField
    val context_: Context = context.applicationContext

    @JvmField
    val requestQueue_: ServerRequestQueue = ServerRequestQueue()

    @JvmField
    var initState_: SESSION_STATE = SESSION_STATE.UNINITIALISED

    val trackingController: TrackingController = TrackingController()

    /** Answers are posted, as the real SDK answers from the network after init returns. */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** What a test handed for the next session; consumed by that session. */
    private var handedParams: JSONObject? = null
    private var handedError: BranchError? = null

    /**
     * Test entry: the next session reports these referring params (and error), as if the user had
     * opened a Branch link that Branch's servers resolved to them.
     */
    fun simulateLinkClick(referringParams: JSONObject?, error: BranchError? = null) {
        handedParams = referringParams
        handedError = error
    }

    fun getInstallOrOpenRequest(callback: BranchReferralInitListener?): ServerRequestInitSession =
        ServerRequestInitSession(callback)

    /**
     * Starts a session for the request; its callback gets the handed link, or none, on the main
     * looper unless the queue is cleared first. There are no locks to wait on here.
     */
    fun registerAppInit(request: ServerRequestInitSession, @Suppress("UNUSED_PARAMETER") ignoreWaitLocks: Boolean) {
        initState_ = SESSION_STATE.INITIALISING
        // Without a handed link, Branch's answer for an organic open.
        val params = handedParams ?: JSONObject().put("+clicked_branch_link", false)
        val error = handedError
        handedParams = null
        handedError = null
        requestQueue_.enqueue(request)
        // The answer comes on a later pass of the main looper with no network call, so the real
        // SDK's request timeout error never arises here.
        mainHandler.post {
            if (requestQueue_.remove(request)) {
                initState_ = SESSION_STATE.INITIALISED
                request.callback?.onInitFinished(params, error)
            }
        }
    }

    /** Session states, as the app resets them. */
    enum class SESSION_STATE { INITIALISED, INITIALISING, UNINITIALISED }

    /** Receives the referring params of a session, or an error. */
    interface BranchReferralInitListener {
        fun onInitFinished(referringParams: JSONObject?, error: BranchError?)
    }

    /** Builds and starts a session for an activity. */
    class InitSessionBuilder internal constructor(private val branch: Branch) {
        private var callback: BranchReferralInitListener? = null

        /** A link in the intent is not resolved here: that needs Branch's servers. */
        fun withData(@Suppress("UNUSED_PARAMETER") uri: Uri?): InitSessionBuilder = this

        fun withCallback(callback: BranchReferralInitListener?): InitSessionBuilder =
            apply { this.callback = callback }

        fun init() {
            branch.registerAppInit(branch.getInstallOrOpenRequest(callback), false)
        }
    }

    companion object {
        private var branchReferral_: Branch? = null

        @JvmStatic
        @Synchronized
        fun getAutoInstance(context: Context): Branch =
            branchReferral_ ?: Branch(context).also { branchReferral_ = it }

        /** Like the real SDK, there is no session before [getAutoInstance] creates it. */
        @JvmStatic
        @Synchronized
        fun getInstance(): Branch =
            checkNotNull(branchReferral_) { "Branch instance is not created; call getAutoInstance first" }

        @JvmStatic
        fun sessionBuilder(@Suppress("UNUSED_PARAMETER") activity: Activity): InitSessionBuilder =
            InitSessionBuilder(getInstance())
    }
}
