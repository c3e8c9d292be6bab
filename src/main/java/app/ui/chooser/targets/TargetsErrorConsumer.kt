/*
 * Error path of ConfigurableTargetsSubscriber: reports the throwable to the controller as a
 * DISPLAYED crash report. The adapter is left unchanged and nothing retries.
 */
package app.ui.chooser.targets

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.ChooserConfigurableTargets
import app.crash.report.CrashReporter
import app.support.report
import io.reactivex.rxjava3.functions.Consumer

class TargetsErrorConsumer(owner: ConfigurableTargetsSubscriber) : Consumer<Throwable> {

    val owner = owner
    override fun accept(throwable: Throwable) {
        this.owner.targets.getController()
            .report(CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, throwable))
    }
}
