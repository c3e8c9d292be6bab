/*
 * Single source that emits every tag of one taggable type. It queries with no tag and an empty id
 * list, converts each row through the repository's extractTag, and emits the collected list once.
 */
package app.configuration.accessory

import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import java.util.ArrayList

class LocalTagSubscription(
    private val repository: LocalTagRepository,
    private val type: Taggable.TaggableType
): SingleOnSubscribe<List<LocalTag>> {
    override fun subscribe(subscriber: SingleEmitter<List<LocalTag>>) {
        val result = ArrayList<LocalTag>()
        repository.database.observeTaggedIds(null, type, emptyList()).use { cursor ->
            try {
                // Reading stops once the subscriber disposes, and then nothing is emitted. An
                // exception while reading goes to onError, and use closes the cursor in both
                // cases.
                while (!subscriber.isDisposed && cursor.moveToNext()) result.add(repository.extractTag(cursor).second)
                if (!subscriber.isDisposed) subscriber.onSuccess(result)
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
}
