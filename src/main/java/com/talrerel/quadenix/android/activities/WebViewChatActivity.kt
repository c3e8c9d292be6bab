/*
 * Shows a chat page, whose URL comes from a string resource, in a TalrerelWebView. A loading view
 * covers it while the page loads, and tapping the background closes the activity through
 * onBackPressed.
 */
package com.talrerel.quadenix.android.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelWebView

class WebViewChatActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        zzds.g0(this, true)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.webview_chat_activity)

        // A tap on the background acts like the back key.
        findViewById<View>(R.id.webview_background).setOnClickListener {
            onBackClicked(this)
        }

        val webView: TalrerelWebView = findViewById(R.id.webview)
        // The empty map means no URL triggers a callback.
        webView.loadUrlWithHandlers(zzds.a0(this, R.string.chat_url), LinkedHashMap())

        val loadingView: View = findViewById(R.id.webview_loading)
        webView.setLoadingView(loadingView)
    }

    companion object {

        @JvmStatic
        fun onBackClicked(activity: WebViewChatActivity) {
            activity.onBackPressed()
        }
    }
}
