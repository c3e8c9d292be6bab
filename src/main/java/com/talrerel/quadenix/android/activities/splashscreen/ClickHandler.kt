/*
 * Routes splash screen button clicks to the activity's controller, choosing the action by the
 * index given at construction and by the controller's current DownloadState. Indices 0, 2 and 4
 * hold the login, stop and skip logic, while 1 and 3 both forward to onStartClicked. A click that
 * does not fit the current state is not acted on. Instead it is reported through onError as a
 * silent IllegalStateException naming the state. Any other index throws NullPointerException.
 */
package com.talrerel.quadenix.android.activities.splashscreen

import android.view.View
import app.crash.report.CrashReporter
import app.dialogs.ConfirmationDialog
import app.secure.prefs.AppParameters
import app.support.ViewUtils
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.DialogTag
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.DownloadState
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode
import com.talrerel.quadenix.android.optimumvariance.R

private class ClickHandler(
	private val index: Int,
	private val target: Any
) : View.OnClickListener {
	override fun onClick(v: View) {
		when (index) {
			0 -> {
				// login button
				val activity = target as SplashScreenActivity
				// Focus is cleared and the keyboard hidden before any state check, so this happens
				// even when the click is then reported as illegal.
				activity.views.passwordField.clearFocus()
				activity.views.loginField.clearFocus()
				ViewUtils.hideKeyboard(v)

				// FULL_DOWNLOAD is set to true on every login click, whatever the state.
				AppParameters.setBoolean(activity, "FULL_DOWNLOAD", true)
				val controller = activity.controller
				when (controller.state) {
					// In these states nothing happens unless the activity is started. If zzds.p0
					// then returns false, crash reporting is switched on and initialised before
					// the credentials are applied. If it returns true, nothing further runs here.
					DownloadState.ERROR_RETRIABLE, DownloadState.IDLE_NEED_LOGIN -> if (controller.activity.isStarted) {
						val mgr = controller.activity.supportFragmentManager
						if (!zzds.p0(controller.activity, mgr, controller.positiveClickListener, true)) {
							AppParameters.setBoolean(
								controller.activity.applicationContext,
								"CRASH_REPORTING_STATE",
								true
							)
							TalrerelApplication.initCrashReporting(controller.activity.applicationContext)
							controller.applyCredentials(true)
						}
					}
					DownloadState.IDLE, DownloadState.DOWNLOADING_DATA -> controller.startWithCredentials(true)
					else -> controller.activity.onError(
						CrashReporter.ReportConfig(
							CrashReporter.ReportType.SILENT,
							IllegalStateException("Login button clicked in state : " + controller.state!!.name)
						)
					)
				}
			}
			1 -> (target as SplashScreenActivity).controller.onStartClicked()
			2 -> {
				// stop button
				val controller = (target as SplashScreenActivity).controller
				// The message is cleared before the state check, so it is cleared even for a click
				// that is reported as illegal.
				controller.setMessage(null, false)
				when (controller.state) {
					DownloadState.DOWNLOADING_DATA, DownloadState.DOWNLOADING_IMAGES -> {
						val stopDialogTag = DialogTag.DOWNLOAD_STOP_DIALOG
						// The dialog is looked up by its tag name so that repeated clicks do not
						// stack copies. A new cancelable one is created and shown under that tag
						// only when none is found.
						var dialog =
							controller.activity.supportFragmentManager.findFragmentByTag(stopDialogTag.name) as ConfirmationDialog?
						if (dialog == null) {
							dialog = ConfirmationDialog.factory.create(
								isCancelable = true,
								title = zzds.a0(controller.activity, R.string.stop),
								description = zzds.a0(controller.activity, R.string.sentence_lost_data),
								positiveText = zzds.a0(controller.activity, R.string.yes)
							)
							dialog.show(
								controller.activity.supportFragmentManager,
								DialogTag.DOWNLOAD_STOP_DIALOG.name
							)
						}
						// The listener is set on both new and found dialogs, so a dialog already
						// in the fragment manager is wired to this controller as well.
						dialog.positiveListener = controller.negativeClickListener
					}
					DownloadState.STOPPING -> {
						// stop already requested, nothing to do
					}
					else -> controller.activity.onError(
						CrashReporter.ReportConfig(
							CrashReporter.ReportType.SILENT,
							IllegalStateException("On stop clicked from illegal state : " + controller.state!!.name)
						)
					)
				}
			}
			3 -> (target as SplashScreenActivity).controller.onStartClicked()
			4 -> {
				// skip button
				val controller = (target as SplashScreenActivity).controller
				controller.setMessage(null, false)
				when (controller.state) {
					// A finished download is finished at once. Skipping during a data or image
					// download is allowed only in OFFLINE_MODE, and every other case is reported
					// as illegal.
					DownloadState.FINISHED -> controller.finishDownload()
					DownloadState.DOWNLOADING_DATA -> if (controller.downloadMode == SplashscreenDownloadMode.OFFLINE_MODE) {
						controller.state = DownloadState.IDLE
						controller.finishDownload()
					} else {
						controller.activity.onError(
							CrashReporter.ReportConfig(
								CrashReporter.ReportType.SILENT,
								IllegalStateException("Skip button clicked in state : " + controller.state!!.name)
							)
						)
					}
					DownloadState.DOWNLOADING_IMAGES -> if (controller.downloadMode == SplashscreenDownloadMode.OFFLINE_MODE) {
						// Unlike the data case, the running image download is cancelled first.
						// Only then does the state go to IDLE and the download finish.
						controller.cancelDownload()
						controller.state = DownloadState.IDLE
						controller.finishDownload()
					} else {
						controller.activity.onError(
							CrashReporter.ReportConfig(
								CrashReporter.ReportType.SILENT,
								IllegalStateException("Skip button clicked in state : " + controller.state!!.name)
							)
						)
					}
					else -> controller.activity.onError(
						CrashReporter.ReportConfig(
							CrashReporter.ReportType.SILENT,
							IllegalStateException("Skip button clicked in state : " + controller.state!!.name)
						)
					)
				}
			}
			else -> throw NullPointerException()
		}
	}
}
