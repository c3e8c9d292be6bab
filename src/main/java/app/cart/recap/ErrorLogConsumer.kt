/*
 * Casts the received value to Throwable, throwing ClassCastException otherwise, and reports it to
 * the crash reporter as a displayed error.
 */
package app.cart.recap

import app.analytics2.AppController
import app.crash.report.CrashReporter.ReportConfig
import app.crash.report.CrashReporter.ReportType.DISPLAYED
import io.reactivex.rxjava3.functions.Consumer

/** Report an error as displayed. */
object ErrorLogConsumer : Consumer<Any> {
  override fun accept(t: Any) {
    val throwable = t as Throwable
    ReportConfig(DISPLAYED, throwable).report()
  }
}
