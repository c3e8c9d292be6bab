package app.visualization.ar

import app.core.errors.ErrorEvent
import io.reactivex.rxjava3.functions.Consumer

/**
 * Reports orientation stream errors as silent failures; errorReporter must be set or this throws.
 */
class SilentErrorHandler(
    val owner: OrientationObservable,
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {

        owner
            .callback
            .errorReporter!!
            .report(
                ErrorEvent.Failure(
                    ErrorEvent.Severity.SILENT,
                    throwable
                )
            )
    }
}
