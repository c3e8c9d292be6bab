/*
 * Wraps the given root view in a new SplashViews on every call.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.view.View

private object ViewHolderFactory : (View) -> SplashScreenActivity.SplashViews {
	override fun invoke(v: View): SplashScreenActivity.SplashViews = SplashScreenActivity.SplashViews(v)
}
