/*
 * Rx error consumer that casts each received value to Exception and hands it to the owner's error
 * reporter as a silent report.
 */
package app.chooser.controller

import app.chooser.controller.ConfiguratorHost as ActionListener
import app.crash.report.CrashReporter.ReportConfig
import app.crash.report.CrashReporter.ReportType
import io.reactivex.rxjava3.functions.Consumer

internal class ErrorConsumer<T : Any> constructor(private val owner: ActionListener) : Consumer<T> {
    @Throws(Exception::class)
    override fun accept(t: T) {
        val error = t as Exception
        owner.errorReporter.report(ReportConfig(ReportType.SILENT, error))
    }
}
