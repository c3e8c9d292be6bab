/*
 * Rx consumer that stores each emitted value as the home fragment's current furniture;
 * non-Furniture values throw ClassCastException.
 */
package app.home.menu

import com.talrerel.quadenix.core.model.objects.server.Furniture
import io.reactivex.rxjava3.functions.Consumer

internal class FurnitureSetter<T : Any>(private val holder: FragmentHolder) : Consumer<T> {
    override fun accept(t: T) {
        holder.outer.currentFurniture = t as Furniture?
    }
}
