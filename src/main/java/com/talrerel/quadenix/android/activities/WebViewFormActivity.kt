package com.talrerel.quadenix.android.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import app.support.AnimationType
import app.support.ViewAnimator
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.android.util.views.TalrerelWebView
import app.analytics2.Analytics
import app.analytics2.AnalyticsSink
import com.talrerel.quadenix.core.app.generators.form.FormGenerator as QuoteController

class WebViewFormActivity : AppCompatActivity(), TalrerelWebView.LoadingListener {

    private var state: FormState = FormState.IDLE
    private var viewHolder: WebFormViews? = null
    private var webFormParameters: QuoteController.WebFormParameters? = null

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Views of the [WebViewFormActivity] layout
     *
     * @property titleView WebView sub title header
     * @property webView *WebView* that loads the web form
     * @property loadingView Loading view for the WebView
     */
    class WebFormViews(view: View) : BaseViewHolder(view) {
        val titleView by lazy { findView(R.id.webviewform_title) as TalrerelTextView }
        val primaryButton by lazy { findView(R.id.webviewform_button_main_button) as TalrerelButton }
        val secondaryButton by lazy { findView(R.id.webviewform_button_secondary_button) as TalrerelButton }
        val webView by lazy { findView(R.id.webview) as TalrerelWebView }
        val loadingView by lazy { findView<View>(R.id.webview_loading) }
    }

    /**
     * All the different web form states
     *
     * @property FAILURE Failure state activated when the web form reports a failure
     * @property IDLE Idle state activated when the web form is loaded
     * @property SUCCESS Success state activated when the web form reports a success
     */
    enum class FormState {
        FAILURE,
        IDLE,
        SUCCESS
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        zzds.g0(this, true)

        super.onCreate(savedInstanceState)
        // A null or missing "WebFormParametersKey" extra makes this cast throw, so callers must
        // always supply the parameters.
        webFormParameters = intent.getSerializableExtra("WebFormParametersKey") as QuoteController.WebFormParameters
        setContentView(R.layout.webview_form_activity)

        val view: View = findViewById(R.id.webview_background)
        viewHolder = WebFormViews(view)

        // After a failure the main button retries the form, and in any other state it closes the
        // activity.
        viewHolder!!.primaryButton.setOnClickListener {
            if (state == FormState.FAILURE) {
                loadForm()
                updateState(FormState.IDLE)
            } else {
                onBackPressed()
            }
        }
        viewHolder!!.secondaryButton.setOnClickListener { navigateBack(this) }
        viewHolder!!.webView.setLoadingView(viewHolder!!.loadingView)
        viewHolder!!.webView.setLoadingListener(this)
        viewHolder!!.titleView.text = "${webFormParameters!!.title} - ${webFormParameters!!.label}"

        (view.parent as View).setOnClickListener {
            onBackPressed()
        }

        loadForm()
    }

    /**
     * Redraws the buttons for the current state so their enabled flags follow the client's ready
     * status.
     */
    override fun onLoadingChanged(loading: Boolean) = updateState(state)

    override fun onDestroy() {
        // Cleared so updateState and loadForm do nothing if a callback arrives after destruction.
        viewHolder = null
        super.onDestroy()
    }

    /**
     * Updates the form state and the buttons accordingly
     */
    private fun updateState(newState: FormState) {
        // With no view holder the state is left unchanged as well, because the assignment is
        // inside run.
        viewHolder?.run {
            this@WebViewFormActivity.state = newState
            var mainButtonText = ""
            var mainButtonEnabled = true
            var secondaryButtonText = null as String?
            var secondaryButtonEnabled = false
            when (newState) {
                FormState.IDLE -> {
                    mainButtonText = zzds.d0(this, android.R.string.cancel)
                }
                FormState.SUCCESS -> {
                    mainButtonText = zzds.d0(this, R.string.close)
                }
                FormState.FAILURE -> {
                    mainButtonText = zzds.d0(this, R.string.retry)
                    secondaryButtonText = zzds.d0(this, android.R.string.cancel)

                    secondaryButtonEnabled = true
                }
                else -> throw IllegalArgumentException("Unsupported state : $state")
            }
            // Close and retry stay disabled until the web client is ready, while cancel in IDLE is
            // always enabled.
            if (newState != FormState.IDLE) {
                mainButtonEnabled = webView.client.ready
            }
            primaryButton.text = mainButtonText
            primaryButton.isEnabled = mainButtonEnabled
            ViewAnimator(primaryButton, AnimationType.ALPHA_IN, null).startWithOptionalDelay()
            // A null text means no secondary button, and it fades out. Only FAILURE shows a cancel
            // button.
            secondaryButton.text = secondaryButtonText
            secondaryButton.isEnabled = secondaryButtonEnabled
            ViewAnimator(
                    secondaryButton,
                    if (secondaryButtonText != null) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                    null
            ).startWithOptionalDelay()
        }
    }

    /**
     * Loads the web form.
     * Once called, the success and failure urls are handled by [TalrerelWebView]
     */
    private fun loadForm() {
        // Resets the state without touching the buttons. The caller or a later loading change
        // redraws them.
        state = FormState.IDLE
        val callbacks = LinkedHashMap<String, Runnable?>()
        // The keys are the success and failure URLs. When TalrerelWebView reaches one, it runs
        // the matching callback, which changes the form state.
        callbacks[zzds.a0(this, R.string.sender_webview_success_url)] = Runnable {
            showSuccess(this)
        }
        callbacks[zzds.a0(this, R.string.sender_webview_failure_url)] = Runnable {
            showFailure(this)
        }
        viewHolder?.run {
            // The form URL is the main URL followed by the reference, e.g. main URL "…/form?ref="
            // and reference "42" give "…/form?ref=42".
            webView.loadUrlWithHandlers(
                    "${zzds.d0(this, R.string.sender_webview_main_url)}${webFormParameters!!.reference}", callbacks)
        }
    }

    companion object {
        /**
         * Called when the secondary button is clicked, closes the activity
         *
         * @param activity Activity responsible for all layout logic
         */
        @JvmStatic
        fun navigateBack(activity: WebViewFormActivity) {
            activity.onBackPressed()
        }

        /**
         * Shows the failure state layout and display it from the specified
         * activity
         */
        @JvmStatic
        fun showFailure(activity: WebViewFormActivity) {
            activity.updateState(FormState.FAILURE)
        }

        /**
         * Tracks the sent form and shows the success state layout from the specified
         * activity
         */
        @JvmStatic
        fun showSuccess(activity: WebViewFormActivity) {
            // The sent form is tracked before the success state is shown, each time a success URL
            // is reached.
            Analytics.trackAppEvent(AnalyticsSink.AppEvent.SEND_WEB_FORM)
            activity.updateState(FormState.SUCCESS)
        }
    }
}
