package com.talrerel.quadenix.core.catalog.services

import app.catalog.tasks.AccessoryDao
import app.configuration.bridge.LoadOptions
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Streams the accessories of [target]'s catalog that fit [location] with [compatibility], without
 * their data (the caller fills the ones it keeps), as the accessory chooser's sections list them.
 */
class AccessorySource(
    private val accessories: AccessoryDao,
    private val target: Configuration,
    private val location: PartInstance.PartLocation,
    private val compatibility: PartInstance.PartCompatibility,
) : FlowableOnSubscribe<Accessory> {
    override fun subscribe(emitter: FlowableEmitter<Accessory>) {
        // The DAO streams the rows to the emitter and completes or fails it.
        accessories.queryAccessories(target, location, compatibility, LoadOptions.NOTHING, emitter)
    }
}
