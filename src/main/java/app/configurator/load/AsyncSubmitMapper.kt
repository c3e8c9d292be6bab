/*
 * Maps each EntryLoader to the Future from submitting an EntryLoader.Task, built with the holder's
 * callback and a true flag, to EntryLoader.executor.
 */
package app.configurator.load

import io.reactivex.rxjava3.functions.Function
import java.util.concurrent.Future

internal class AsyncSubmitMapper(private val holder: EntryLoader.Factory.Submission) :
    Function<EntryLoader, Future<*>> {
    override fun apply(loader: EntryLoader): Future<*> {
        return EntryLoader.executor.submit(EntryLoader.Task(loader, holder.callback, true))
    }
}
