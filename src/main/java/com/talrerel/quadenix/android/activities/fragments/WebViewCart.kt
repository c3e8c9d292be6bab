/*
 * Shows a cart web page in a fragment with previous and next buttons and a close title bar.
 * onCreateView inflates the layout, then in a runOnView block reads the cart URL from the price
 * store, wires the buttons and this page-change listener, and loads the page. If there is no URL,
 * it reports an error and stops. After a page loads, a script built from quoted analytics JSON is
 * run once, and after each commit the buttons follow the web history. Back presses walk the web
 * history first, then remove the fragment by its tag.
 */
package com.talrerel.quadenix.android.activities.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.internal.measurement.zzds
import app.ralralix.listeners.OpenWebViewCartAction
import app.visualization.ar.ConfiguratorCloseTitle
import com.talrerel.quadenix.android.interfaces.controllers.SenderController
import com.talrerel.quadenix.android.optimumvariance.R
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.android.util.views.TalrerelWebView
import app.analytics2.AppController
import app.project.model.CartUrlProvider
import app.crash.report.CrashReporter
import render.pbr.shaders.CursorUtils
import org.json.JSONObject
import unnamed.ChooserSelectionClickListener

class WebViewCart : BaseFragment<WebViewCart.CartViewHolder>(), TalrerelWebView.PageChangeListener {
    /**
     * Each view is found through a CursorUtils.lazyValue delegate rather than in the constructor.
     */
    inner class CartViewHolder constructor(view: View) : BaseViewHolder(view) {
        val outer: WebViewCart get() = this@WebViewCart

        val webView: TalrerelWebView by CursorUtils.lazyValue {
            findView(R.id.webview) as TalrerelWebView
        }
        val titleBar: ConfiguratorCloseTitle by CursorUtils.lazyValue {
            // The title bar wraps the close-title container and gets an OpenWebViewCartAction
            // bound to this holder.
            ConfiguratorCloseTitle(
                findView(R.id.fragment_webview_cart_close_title_container),
                OpenWebViewCartAction(this@CartViewHolder)
            )
        }

        val previousButton: TalrerelImageButton by CursorUtils.lazyValue {
            findView(R.id.webview_previous) as TalrerelImageButton
        }

        val nextButton: TalrerelImageButton by CursorUtils.lazyValue {
            findView(R.id.webview_next) as TalrerelImageButton
        }

        /**
         * Only the title bar needs this creation callback; the web view and buttons are set up in
         * onCreateView.
         */
        override fun onCreate2(bundle: Bundle?) {
            titleBar.onCreate2(bundle)
        }

        override fun onDestroy2() {
            titleBar ?: throw NullPointerException()
        }

    }

    /**
     * This is looked up again on every access, and the cast fails if the found screen is missing
     * or is not a SenderController.
     */
    private val senderController: SenderController
        get() = getController().findScreen(getTargetedController()) as SenderController

    /**
     * Keeps onPageLoaded from running the analytics script again when the web view loads later
     * pages.
     */
    var scriptInjected = false

    override fun createContentHolder(view: View): CartViewHolder {
        return CartViewHolder(view)
    }

    /**
     * Always returns true, so the back press never reaches other handlers. With a previous page,
     * it goes back and the cart stays open. On the first page, or when no view is attached (the
     * fallback gives false), the cart fragment is dismissed.
     */
    override fun onBackPressed(): Boolean {
        val wentBack = runIfViewAttached({ false }) { holder, _ ->
            var handled: Boolean = false

            if (holder.webView.canGoBack()) {
                holder.webView.goBack()
                handled = true
            }

            handled
        } as Boolean

        if (!wentBack) {
            dismissCartFragment(requireActivity())
        }
        return true
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        val s = getController()
        val sender = s.findScreen(getTargetedController()) as SenderController?

        val root = super.inflateView(layoutInflater, viewGroup, bundle, R.layout.fragment_webview_cart)



        runOnView {
            // With no cart URL, the error is reported as DISPLAYED and the block returns before
            // any listener, client setting or URL is applied.
            val cartUrl = (AppController.Companion.getPriceStore() as CartUrlProvider).findCartUrl() ?: run {
                (requireActivity() as app.activities.base.BaseActivity).reportError(
                    CrashReporter.ReportConfig(
                        CrashReporter.ReportType.DISPLAYED,
                        IllegalArgumentException("No cart url to display.")
                    )
                )
                return@runOnView
            }


            // Both buttons share one listener class and pass index 0 for previous and 1 for next,
            // along with this fragment.
            it.previousButton.setOnClickListener(ChooserSelectionClickListener(0, this@WebViewCart))
            it.nextButton.setOnClickListener(ChooserSelectionClickListener(1, this@WebViewCart))

            // The client setting and the loading view are applied before loadUrlWithHandlers, so
            // they already hold for the first page.
            it.webView.client.overrideUrlLoading = false
            it.webView.setLoadingView(it.findView(R.id.webview_loading))

            // The listener is registered before the load so that the first page also triggers
            // onPageLoaded and onPageCommitted.
            it.webView.setPageChangeListener(this@WebViewCart)
            it.webView.loadUrlWithHandlers(cartUrl, mutableMapOf<String, Runnable?>())
            // Title

            it.titleBar.setImageVisible(true, false)
            it.titleBar.setTitle(zzds.d0(it, R.string.buy), false)
        }

        return root
    }


    override fun onPageLoaded() {
        if (scriptInjected) {
            return  // The script is injected only once.
        }

        runOnView {
            // Appends one call argument: the analytics JSON as a quoted JS string, so {"a":1}
            // becomes name("{\"a\":1}") after the resource text.
            val focusScript: String =
                zzds.d0(it, R.string.web_cart_js_function) + "(" + JSONObject.quote(senderController.cartAnalyticsJson().toString()) + ")"
            it.webView.evaluateJavascript("javascript:$focusScript", null)
            // The flag is set only after evaluateJavascript has been called, inside the same
            // block.
            scriptInjected = true
        }
    }

    override fun onPageCommitted() {

        runOnView {

            // This mirrors the history after each commit: on the first page previous is disabled,
            // and after going back next becomes enabled.
            it.previousButton.isEnabled = it.webView.canGoBack()
            it.nextButton.isEnabled = it.webView.canGoForward()
        }
    }


    companion object {

        @JvmStatic
        fun dismissCartFragment(activity: FragmentActivity) {
            val marketplaceFragment: Fragment? =
                activity.supportFragmentManager.findFragmentByTag("webview_cart_fragment_tag")
            // Does nothing when no fragment carries the tag.
            if (marketplaceFragment != null) {
                // The removal uses the slide-to-bottom exit animation.
                activity.supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_bottom, R.anim.slide_to_bottom)
                    .remove(marketplaceFragment)
                    .commit()
            }
        }
    }
}
