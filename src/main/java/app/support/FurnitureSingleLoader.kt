package app.support

import com.talrerel.quadenix.android.util.AppOpeningManager
import p1.b.a.b.c0
import p1.b.a.c.c

class FurnitureSingleLoader(
    val appOpeningManager: AppOpeningManager,
    val furnitureSource: c0
) : () -> c {

    /**
     * Loads from the furniture source, with success and error callbacks that both keep a reference
     * to this loader.
     */
    override fun invoke(): c {
        return furnitureSource.l(LoadSuccess(this), LoadError(this))
    }
}
