/*
 * Loads the cart service's item flow and, for every emitted value, stores its DrawingAction
 * elements as the host state's editor states. Failures inside an emission go to
 * SilentErrorHandler, which reports them silently. Failures that escape collection go to zzds.N
 * and then to the same handler.
 */
package app.chooser.controller

import app.crash.report.CrashReporter
import app.services.ServiceLocator
import app.suite.shared.core.base.config.Configurator as ErrorReporter
import app.text.util.drawing.DrawingAction
import com.google.android.gms.internal.measurement.zzds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListCollectCoroutine(
    val host: ConfiguratorHost,
    val n: ErrorReporter
) {
    suspend fun run(scope: CoroutineScope) {
        var err: ((Throwable) -> Unit)? = null
        val flow: Flow<Any?> = ServiceLocator.getCartService().loadItems()
        try {
            err = SilentErrorHandler(this)
            // The completion callback is null, so nothing runs after each emission beyond the
            // state update.
            flow.collect(ListCollector(null, err, this))
        } catch (t: Throwable) {
            zzds.N(t)
            err?.invoke(t)
        }
    }
}

class SilentErrorHandler(private val owner: ListCollectCoroutine) : Function1<Throwable, Unit> {
    override fun invoke(t: Throwable) {
        owner.n.report(
            CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, t)
        )
    }
}

class ListCollector(
    private val onComplete: (() -> Unit)?,
    private val onError: ((Throwable) -> Unit)?,
    private val owner: ListCollectCoroutine
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A failure goes to the error callback; the completion callback always runs.
        try {
            try {
                // A value that is not a List throws ClassCastException here and is reported
                // through onError without ending the collection. Elements that are not
                // DrawingAction are dropped, so a list with none of them sets an empty editor
                // state list.
                val list = value as List<*>
                owner.host.state.setEditorStates(list.filterIsInstance<DrawingAction>())
            } catch (e: Throwable) {
                onError?.invoke(e)
            }
        } finally {
            onComplete?.invoke()
        }
    }
}
