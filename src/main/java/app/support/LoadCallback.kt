/*
 * Passed where RxJava expects an error Consumer. accept only reports, always with the DISPLAYED
 * type. Nothing in this class runs onLoaded; callers read it and wire it into the success path
 * themselves.
 */
package app.support

import app.activities.base.BaseActivity
import app.crash.report.CrashReporter
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/**
 * What a configuration load started from a screen reports back to it: a failure is shown in
 * [activity] as a displayed error; [onLoaded] is what the screen runs once the load succeeded.
 */
class LoadCallback(
    val onLoaded: Action,
    private val activity: BaseActivity
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // A screen already gone has no one to show the error to.
        if (!activity.isActivityGone()) {
            activity.reportError(CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, throwable))
        }
    }
}
