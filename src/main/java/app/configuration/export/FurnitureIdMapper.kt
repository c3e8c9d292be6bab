/*
 * Maps a Configuration to its furniture's id, boxed as Any so it fits a generic RxJava Function
 * stage.
 */
package app.configuration.export

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Function

object FurnitureIdMapper : Function<Configuration, Any> {
    override fun apply(
        `object`: Configuration,

        ): Any {
        return `object`!!.furniture().id()
    }
}
