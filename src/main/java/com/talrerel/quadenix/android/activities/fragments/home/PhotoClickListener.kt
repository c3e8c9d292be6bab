/*
 * Opens the shown home page's link when its photo is tapped; it does nothing when there is no
 * page, no link or no attached activity.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import android.view.View
import app.support.UrlOpener

/** A tap on a home page's photo opens the page's link, when it has one. */
class PhotoClickListener(private val fragment: SlideHomepageFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val url = fragment.homePage?.url() ?: return
        fragment.activity?.let { UrlOpener.openUrl(it, url) }
    }
}
