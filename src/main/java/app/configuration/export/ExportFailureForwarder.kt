/*
 * Error callback of ConfigurationsExportSource: passes the failure with the source's target to
 * handleFailure.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Consumer

class ExportFailureForwarder(val source: ConfigurationsExportSource) :
    Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        source.script.handleFailure(
            source.target, throwable
        )
    }
}
