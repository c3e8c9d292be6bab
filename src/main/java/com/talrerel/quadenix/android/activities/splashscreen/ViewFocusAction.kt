/*
 * Index 0 focuses the password field. Index 1 hides the keyboard and focuses focusTarget only if
 * viewBinder.requestsFocus is true. Other indices throw NullPointerException.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.view.View
import app.support.ViewUtils

private class ViewFocusAction(
	private val index: Int,
	private val target: Any
) : (View) -> Unit {
	override fun invoke(view: View) {
		when (index) {
			0 -> (target as SplashScreenActivity).views.passwordField.requestFocus()
			1 -> {
				ViewUtils.hideKeyboard(view)
				val activity = target as SplashScreenActivity
				if (activity.viewBinder.requestsFocus) {
					activity.views.focusTarget.requestFocus()
				}
			}
			else -> throw NullPointerException()
		}
	}
}
