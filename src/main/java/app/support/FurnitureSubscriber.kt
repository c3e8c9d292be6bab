package app.support

import com.talrerel.quadenix.android.util.AppOpeningManager
import com.talrerel.quadenix.core.model.objects.server.Furniture
import p1.b.a.b.c0
import p1.b.a.c.c

class FurnitureSubscriber(
    val mManager: AppOpeningManager,
    val furnitureSingle: c0<Furniture>
) : () -> c {
    /**
     * Subscribes with a success consumer that opens the configuration and an error consumer; the
     * returned handle lets the caller dispose it.
     */
    override fun invoke(): c {
        return furnitureSingle.l(VisualizeConsumer(this), ErrorConsumer3(this))
    }
}
