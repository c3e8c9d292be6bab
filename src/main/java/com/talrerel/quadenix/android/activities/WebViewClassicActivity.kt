/*
 * Browser-like screen inside BaseActivity's content frame that loads a web link from resources.
 * Previous and next buttons move through the web history. Their enabled state is recomputed each
 * time a page commits, and the back key steps back through the history before leaving.
 */
package com.talrerel.quadenix.android.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.internal.measurement.zzds
import app.activities.base.BaseActivity
import app.navigation.items.NavigationItem
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.android.util.views.TalrerelWebView

class WebViewClassicActivity : BaseActivity() {

    /**
     * Stays null until onCreate assigns it, so the click listeners and onKeyDown use safe calls.
     */
    var webView: TalrerelWebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        zzds.h0(this, false, 2)

        super.onCreate(savedInstanceState)

        title = ""

        // attachToRoot is true, so the layout is added to the base activity's content frame rather
        // than replacing it.
        layoutInflater.inflate(R.layout.webview_classic_activity, findViewById<ViewGroup>(R.id.content_frame), true)

        // The title view may be absent from the layout, so it is looked up as nullable and set
        // only if found.
        val titleTextView: TalrerelTextView? = findViewById(R.id.webview_title)
        if (titleTextView != null) {
            titleTextView.text = zzds.a0(this, R.string.website_in_menu)
        }

        webView = findViewById(R.id.webview)

        val previousButton: TalrerelImageButton = findViewById(R.id.webview_previous)
        previousButton.setOnClickListener { webView?.goBack() }
        val nextButton: TalrerelImageButton = findViewById(R.id.webview_next)
        nextButton.setOnClickListener { webView?.goForward() }

        webView!!.run {
            loadUrlWithHandlers(zzds.a0(this@WebViewClassicActivity, R.string.web_link), LinkedHashMap())
            client.allowNavigation = false

            val loadingView: View = this@WebViewClassicActivity.findViewById(R.id.webview_loading)
            setLoadingView(loadingView)
            setPageChangeListener(object : TalrerelWebView.PageChangeListener {
                // Runs on each committed page. For example, after the first page canGoBack is
                // false, so previous stays disabled until a second page commits.
                override fun onPageCommitted() {
                    previousButton.isEnabled = webView!!.canGoBack()
                    nextButton.isEnabled = webView!!.canGoForward()
                }

                override fun onPageLoaded() = Unit
            })
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed only while the web view has history. Otherwise the default
        // handling leaves the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView?.canGoBack() == true)) {
            webView?.goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        // Assigned before super.onStart, so BaseActivity sees the WEB_LINK item when it starts.
        navigationItem = NavigationItem.of(NavigationItem.Kind.WEB_LINK)
        super.onStart()
    }
}
