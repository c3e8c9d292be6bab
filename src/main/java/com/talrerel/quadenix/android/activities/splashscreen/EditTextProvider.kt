/*
 * Returns the login field for index 0 or the password field for index 1 from a SplashViews, as an
 * EditText. Any other index throws NullPointerException.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.widget.EditText
import com.talrerel.quadenix.android.optimumvariance.R

private class EditTextProvider(
	private val index: Int,
	private val target: Any
) : () -> EditText {
	override fun invoke(): EditText {
		return when (index) {
			0 -> (target as SplashScreenActivity.SplashViews).findView(R.id.login_field) as EditText
			1 -> (target as SplashScreenActivity.SplashViews).findView(R.id.password_field) as EditText
			else -> throw NullPointerException()
		}
	}
}
