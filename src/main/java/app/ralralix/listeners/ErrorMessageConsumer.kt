/*
 * RxJava consumer that casts each item to Throwable and hands it to the hosting BaseActivity's
 * reportError as a DISPLAYED report tagged with the generic error string; a non-Throwable item
 * fails the cast, and a detached fragment makes requireActivity throw.
 */
package app.ralralix.listeners

import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import app.crash.report.CrashReporter
import app.activities.base.BaseActivity
import io.reactivex.rxjava3.functions.Consumer

class ErrorMessageConsumer<T : Any>(
    val parent: BaseFragment<*>
) : Consumer<T> {

    override fun accept(item: T) {
        (parent.requireActivity() as BaseActivity).reportError(
            CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, item as Throwable)
                .apply { tag = parent.getString(R.string.error_generic) }
        )
    }
}
