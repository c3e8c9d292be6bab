/*
 * RxJava Action that runs on the source activity's UI thread. For a BaseActivity it shows a
 * message through zzds.T, and for any other activity it sets BugReportHelper.reportErrorsShown.
 * Then, when reporting is enabled, it reloads the store with a silent reporter, clears stored
 * credentials and restarts at the splash screen.
 */
package app.support

import app.activities.base.BaseActivity
import app.core.ComponentAccess
import app.secure.prefs.AppParameters
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import io.reactivex.rxjava3.functions.Action

class DownloadErrorReporter(private val source: ReportSendAction) : Action {

    override fun run() {
        // Both branches and the relaunch run inside this UI-thread block, whatever thread calls
        // run().
        source.activity.runOnUiThread {
            if (source.activity is BaseActivity) {
                val activity = source.activity as BaseActivity
                zzds.T(
                    activity,
                    "Un rapport de téléchargement défectueux a été généré !",
                    -2,
                    null,
                    null,
                    true
                )
            } else {
                BugReportHelper.reportErrorsShown = true
            }
            val activity = source.activity
            if (BugReportHelper.reportEnabled) {
                ComponentAccess.instance!!.store.loadSafely(true, null, BugReportHelper.SilentErrorReporter)
                AppParameters.clearCredentials()
                SplashScreenActivity.launch(activity, SplashScreenActivity.defaultDownloadMode())
            }
        }
    }
}
