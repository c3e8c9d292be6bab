package com.talrerel.quadenix.android.util.views

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.support.AnimationType
import app.support.ViewAnimator
import app.support.ViewUtils

class TalrerelWebView(context: Context, attrs: AttributeSet) : WebView(context, attrs) {
  val client = LoadingClient() // Public for the web screens (WebViewClassicActivity, WebViewFormActivity).

  init {
    webViewClient = client
    webChromeClient = WebChromeClient()
    val s = settings
    s.javaScriptEnabled = true
    s.mediaPlaybackRequiresUserGesture = true
    s.domStorageEnabled = true
    s.databaseEnabled = true
  }

  override fun onCheckIsTextEditor() = true

  /** Listens for the WebView's loading state. */
  interface LoadingListener {
    /**
     * Called when the loading state changes, and when the listener is set.
     *
     * @param loading If true, the page is loading
     */
    fun onLoadingChanged(loading: Boolean)
  }

  /** Listens for page changes in the WebView. */
  interface PageChangeListener {
    /** Called when the current page changes. */
    fun onPageCommitted()

    /** Called when the current page is done loading. */
    fun onPageLoaded()
  }

  /** Listens for navigation info and shows loading state accordingly. */
  class LoadingClient : WebViewClient() {
    /** If true, the page is loading. */
    var loading: Boolean = false

    /** Receives notifications when the page loading state changes. */
    var loadingListener: LoadingListener? = null

    /** A view to draw/hide when the page is loading. */
    var loadingView: View? = null

    /** Receives notifications about the current page's lifecycle. */
    var pageChangeListener: PageChangeListener? = null

    /** String URLs and their handlers. */
    val urlHandlers: MutableMap<String, Runnable?> = mutableMapOf()

    fun setLoadingState(loading: Boolean) {
      val oldState = this.loading
      this.loading = loading
      updateLoadingView()
      // The loading view is refreshed on every call, but the listener hears only real state
      // changes.
      if (oldState != loading) loadingListener?.onLoadingChanged(this.loading)
    }

    fun handleUrl(url: String): Boolean {
      // Returning true stops the WebView from loading the URL; any URL in the handler map,
      // including one mapped to null, is loaded normally after its handler runs.
      var shouldOverride = allowUnhandledUrls
      if (urlHandlers.containsKey(url)) {
        shouldOverride = false
        urlHandlers[url]?.run()
      }
      return shouldOverride
    }

    fun updateLoadingView() {
      loadingView?.run {
        ViewUtils.clearAnimations(this)
        ViewAnimator(this, if (loading) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null).run {
          startWithOptionalDelay()
        }
      }
    }

    /** If true, URLs without a registered handler are kept out of the WebView. */
    var allowUnhandledUrls = true

    /** The URL of the page being loaded. */
    var currentUrl = ""

    override fun onPageCommitVisible(view: WebView, url: String) {
      super.onPageCommitVisible(view, url)
      pageChangeListener?.onPageCommitted()
    }

    override fun onPageFinished(view: WebView, url: String) {
      super.onPageFinished(view, url)
      // Finish events for any URL other than the one last started or the one the view now
      // shows (after a redirect) are ignored, so loading ends only for the current page.
      if (url == currentUrl || url == view.url) {
        setLoadingState(false)
        pageChangeListener?.onPageLoaded()
      }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
      super.onPageStarted(view, url, favicon)
      currentUrl = url
      setLoadingState(true)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String) = handleUrl(url)

    @TargetApi(24)
    override
    fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
      return handleUrl(request.url.toString())
    }

    // For WebViewClassicActivity: whether pages other than the handled ones may be opened (links
    // followed in the page), the reverse of allowUnhandledUrls.
    var allowNavigation: Boolean
      get() = !allowUnhandledUrls
      set(value) {
        allowUnhandledUrls = !value
      }

    // For WebViewCart: whether URLs without a handler are kept out of the web view (the web cart
    // lets the shop's pages open).
    var overrideUrlLoading: Boolean
      get() = allowUnhandledUrls
      set(value) {
        allowUnhandledUrls = value
      }

    // For WebViewFormActivity: the page is loaded, so what it reports can be acted on.
    val ready: Boolean
      get() = !loading

    init {
      // A new client starts in the loading state, so listeners and views attached before the first
      // page see loading as true.
      setLoadingState(true)
    }
  }

  /** Loads `mainUrl` and runs the matching [Runnable] when one of the given URLs is requested. */
  fun loadUrlWithHandlers(mainUrl: String, urlHandlers: Map<String, Runnable?>) {
    client.urlHandlers.run {
      // Handlers from a previous call are dropped before the new set is registered.
      clear()
      put(mainUrl, null) // Don't do anything if the user loads the main URL directly.
      putAll(urlHandlers)
    }
    loadUrl(mainUrl)
  }

  /** Sets a listener for the current loading state. */
  fun setLoadingListener(loadingListener: LoadingListener) {
    client.loadingListener = loadingListener
    // The listener receives the current state at once, without waiting for the next change.
    loadingListener.onLoadingChanged(client.loading)
  }

  /** Sets the view to display during page loads. */
  fun setLoadingView(loadingView: View) {
    client.loadingView = loadingView
    client.updateLoadingView()
  }

  /** Listens for when the visible Page changes, or for finishing the current page. */
  fun setPageChangeListener(pageChangeListener: PageChangeListener) {
    client.pageChangeListener = pageChangeListener
    // The listener is notified immediately, as if a page had just been committed.
    pageChangeListener.onPageCommitted()
  }
}
