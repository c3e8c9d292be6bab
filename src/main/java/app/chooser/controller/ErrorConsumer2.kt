package app.chooser.controller

import app.chooser.host.ErrorReport.ReportConfig
import app.chooser.host.ErrorReport.ReportType
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports stream errors silently; the input must be a Throwable or the cast throws.
 */
class ErrorConsumer2(
    val owner: ReloadRunnable,
) : Consumer<Any> {
    override fun accept(input: Any) {
        owner.controller.report(ReportConfig(ReportType.SILENT, input as Throwable))
    }
}
