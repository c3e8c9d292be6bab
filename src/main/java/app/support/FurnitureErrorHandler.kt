/*
 * Error callback that hands each Throwable to the owner subscriber's mManager.reportError.
 */
package app.support

import com.talrerel.quadenix.core.model.objects.server.Furniture

class FurnitureErrorHandler(private val owner: VisualizeConsumer<*>, furniture: Furniture) :
    (Throwable) -> Unit {

    override fun invoke(t: Throwable) {
        owner.subscriber.mManager.reportError(t)
    }
}
