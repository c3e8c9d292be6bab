/*
 * Wraps a tag-loading error in a SILENT crash report config and hands it to the owner's
 * tagsListener.
 */
package app.support

import app.crash.report.CrashReporter
import io.reactivex.rxjava3.functions.Consumer

class SilentErrorReporter<T : Any>(private val owner: LocalTagsLoader) : Consumer<T> {
  override fun accept(error: T) {
    owner.tagsListener.report(
        CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error as Throwable))
  }
}
