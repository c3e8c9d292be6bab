/*
 * Looks up one of five splash screen buttons on a SplashViews, chosen by the index given at
 * construction, and registers an alpha in / alpha out animation pair for it in animationsByView,
 * keyed by that button, before returning it. Indices 0 to 4 map to the login, pause/resume, skip,
 * stop and update buttons in that order. Any other index throws NullPointerException.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.widget.Button
import app.support.AnimationType
import com.talrerel.quadenix.android.optimumvariance.R

private class ButtonProvider(
	private val index: Int,
	private val target: Any
) : () -> Button {
	override fun invoke(): Button {
		return when (index) {
			0 -> {
				val b = (target as SplashScreenActivity.SplashViews).findView(R.id.login_button) as Button
				target.animationsByView[b] = Pair(AnimationType.ALPHA_IN, AnimationType.ALPHA_OUT)
				b
			}
			1 -> {
				val b = (target as SplashScreenActivity.SplashViews).findView(R.id.pause_resume_button) as Button
				target.animationsByView[b] = Pair(AnimationType.ALPHA_IN, AnimationType.ALPHA_OUT)
				b
			}
			2 -> {
				// skip button
				val b = (target as SplashScreenActivity.SplashViews).findView(R.id.skip_button) as Button
				target.animationsByView[b] = Pair(AnimationType.ALPHA_IN, AnimationType.ALPHA_OUT)
				b
			}
			3 -> {
				val b = (target as SplashScreenActivity.SplashViews).findView(R.id.stop_button) as Button
				target.animationsByView[b] = Pair(AnimationType.ALPHA_IN, AnimationType.ALPHA_OUT)
				b
			}
			4 -> {
				val b = (target as SplashScreenActivity.SplashViews).findView(R.id.update_button) as Button
				target.animationsByView[b] = Pair(AnimationType.ALPHA_IN, AnimationType.ALPHA_OUT)
				b
			}
			else -> throw NullPointerException()
		}
	}
}
