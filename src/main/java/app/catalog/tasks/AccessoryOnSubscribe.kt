/*
 * Adapts the accessories query to a Flowable source: each subscription runs the query for the
 * stored configuration, location and compatibility.
 */
package app.catalog.tasks

import app.configuration.bridge.LoadOptions
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

class AccessoryOnSubscribe(
    private val repository: AccessoryDao,
    private val configuration: Configuration,
    private val location: PartInstance.PartLocation,
    private val compatibility: PartInstance.PartCompatibility,
) : FlowableOnSubscribe<Accessory> {
    override fun subscribe(emitter: FlowableEmitter<Accessory>) {
        // Because an emitter is given, the returned list stays empty and is ignored;
        // queryAccessories signals completion or the error on the emitter itself.
        repository.queryAccessories(configuration, location, compatibility, LoadOptions.NOTHING, emitter)
    }
}
