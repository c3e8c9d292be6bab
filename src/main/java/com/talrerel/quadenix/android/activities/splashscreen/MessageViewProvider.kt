/*
 * Returns the progress bar text (index 0) or the message view (index 1) from a SplashViews as a
 * TalrerelTextView. Only the progress text gets an expand/collapse height pair registered in
 * animationsByView, and any other index throws NullPointerException.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import app.support.AnimationType
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelTextView

private class MessageViewProvider(
	private val index: Int,
	private val target: Any
) : () -> TalrerelTextView {
	override fun invoke(): TalrerelTextView {
		return when (index) {
			0 -> {
				val v = (target as SplashScreenActivity.SplashViews).findView(R.id.splashscreen_progressbar_text) as TalrerelTextView
				target.animationsByView[v] = Pair(AnimationType.EXPAND_HEIGHT, AnimationType.COLLAPSE_HEIGHT)
				v
			}
			1 -> (target as SplashScreenActivity.SplashViews).findView(R.id.splashscreen_message) as TalrerelTextView
			else -> throw NullPointerException()
		}
	}
}
