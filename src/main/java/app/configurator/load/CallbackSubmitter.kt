/*
 * Submits each EntryLoader to EntryLoader.executor as an EntryLoader.Task with the stored callback
 * and a false flag, and returns its Future.
 */
package app.configurator.load

import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.Future

internal class CallbackSubmitter(private val callback: EntryLoader.Callback) : Function<EntryLoader, Future<*>> {
    override fun apply(loader: EntryLoader): Future<*> {
        return EntryLoader.executor.submit(EntryLoader.Task(loader, callback, false))
    }
}
