/*
 * Wraps each StorageEntry in a new EntryLoader, so every emitted entry gets its own loader.
 */
package app.configurator.load

import com.talrerel.quadenix.core.storage.StorageEntry
import io.reactivex.rxjava3.functions.Function

internal object ConfiguratorHolderMapper : Function<StorageEntry, EntryLoader> {
    override fun apply(entry: StorageEntry) = EntryLoader(entry)
}
