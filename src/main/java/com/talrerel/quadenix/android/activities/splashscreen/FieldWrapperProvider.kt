/*
 * Looks up a login form view on a SplashViews by the index given at construction. The login and
 * password field wrappers (0 and 3) and the offline-mode switch layout (2) get an expand/collapse
 * height pair registered in animationsByView. The two next buttons (1 and 4) are returned with
 * none. Any other index throws NullPointerException.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.view.View
import app.support.AnimationType
import com.talrerel.quadenix.android.optimumvariance.R

private class FieldWrapperProvider(
	private val index: Int,
	private val target: Any
) : () -> View {
	override fun invoke(): View {
		return when (index) {
			0 -> {
				val v = (target as SplashScreenActivity.SplashViews).findView(R.id.login_field_wrapper)
				target.animationsByView[v] = Pair(AnimationType.EXPAND_HEIGHT, AnimationType.COLLAPSE_HEIGHT)
				v
			}
			1 -> (target as SplashScreenActivity.SplashViews).findView(R.id.login_next_button)
			2 -> {
				val v = (target as SplashScreenActivity.SplashViews).findView(R.id.splashscreen_offlinemode_switch_layout)
				target.animationsByView[v] = Pair(AnimationType.EXPAND_HEIGHT, AnimationType.COLLAPSE_HEIGHT)
				v
			}
			3 -> {
				val v = (target as SplashScreenActivity.SplashViews).findView(R.id.password_field_wrapper)
				target.animationsByView[v] = Pair(AnimationType.EXPAND_HEIGHT, AnimationType.COLLAPSE_HEIGHT)
				v
			}
			4 -> (target as SplashScreenActivity.SplashViews).findView(R.id.password_next_button)
			else -> throw NullPointerException()
		}
	}
}
