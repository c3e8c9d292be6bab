/*
 * Thin extension wrappers over the app's view and URL helpers, plus one that loads a raw text
 * resource into a TextView.
 */
package com.talrerel.quadenix.android.util

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.annotation.RawRes
import app.support.UrlOpener
import app.support.ViewUtils
import java.io.IOException

/** Hides the soft keyboard shown for this view's window; nothing when there is no view. */
fun View?.hideKeyboard() = ViewUtils.hideKeyboard(this)

/** Opens [url] in the app that handles it; false when it cannot be opened. */
fun Activity.openUrl(url: String?): Boolean = UrlOpener.openUrl(this, url)

/** Shows the whole text of the raw resource [res] (a licence's text). */
@Throws(IOException::class)
fun TextView.setTextFromRes(@RawRes res: Int) {
    // Reads the whole resource into memory, decoded as UTF-8, and use closes the stream even when
    // reading throws.
    text = resources.openRawResource(res).bufferedReader().use { it.readText() }
}
