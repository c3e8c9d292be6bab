package app.catalog.tasks

import app.configuration.bridge.LoadOptions
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory

class AccessoryOnSubscribe<T>(
    private val repository: AccessoryDao,
    private val configuration: Configuration,
    private val location: PartInstance.PartLocation,
    private val compatibility: PartInstance.PartCompatibility,
) : p1.b.a.b.k<T> {
    /**
     * All emission, completion and errors are left to queryAccessories, which receives this
     * emitter as its subscriber.
     */
    override fun a(emitter: p1.b.a.b.j<Accessory>) {
        repository.queryAccessories(configuration, location, compatibility, LoadOptions.NOTHING, emitter)
    }
}
