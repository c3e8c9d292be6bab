/*
 * Collects the cart service's details flow with a collector given a completion action, an error
 * handler and this object; a failure thrown during setup or collection goes to zzds.N, then to the
 * handler if it was assigned.
 */
package app.chooser.controller

import app.services.ServiceLocator
import com.google.android.gms.internal.measurement.zzds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class Displayed3dCoroutine(
    val host: ConfiguratorHost,
    val n: ErrorReporter
) {
    suspend fun run(scope: CoroutineScope) {
        var err: ((Throwable) -> Unit)? = null
        val flow: Flow<Any?> = ServiceLocator.getCartService().loadDetails()
        try {
            err = MaskCreationErrorHandler(this)
            val done = ShowProjectsAction(this)
            flow.collect(LinesSaveCollector(done, err, this))
        } catch (t: Throwable) {
            zzds.N(t)
            err?.invoke(t)
        }
    }
}
