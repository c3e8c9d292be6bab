/*
 * Handles button presses on the splash screen dialogs, choosing the dialog by the index given at
 * construction and the button by which. Index 0 is the stop dialog and 1 the terms of use dialog,
 * and any other index throws NullPointerException. Buttons other than positive or negative are
 * only logged.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.content.DialogInterface
import android.util.Log
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.DownloadState

private class DialogButtonListener(
	private val index: Int,
	private val target: Any
) : (DialogInterface, Int) -> Unit {
	override fun invoke(d: DialogInterface, which: Int) {
		when (index) {
			0 -> when (which) {
				DialogInterface.BUTTON_POSITIVE -> {
					val controller = target as SplashScreenActivity.SplashController
					// stopping only applies while a download is running
					when (controller.state) {
						DownloadState.DOWNLOADING_DATA, DownloadState.DOWNLOADING_IMAGES -> {
							controller.adjustForceUpdateMode()
							SplashScreenActivity.logoutFromService(controller.activity)
						}
						else -> {
						}
					}
				}
				DialogInterface.BUTTON_NEGATIVE -> {
				}
				else -> Log.i("SplashcreenActivity", "Stopp dialog button not handled")
			}
			1 -> when (which) {
				DialogInterface.BUTTON_POSITIVE -> (target as SplashScreenActivity.SplashController).applyCredentials(true)
				DialogInterface.BUTTON_NEGATIVE -> (target as SplashScreenActivity.SplashController).saveCredentials(null, null)
				else -> Log.i("SplashcreenActivity", "Terms of use dialog button not handled")
			}
			else -> throw NullPointerException()
		}
	}
}
