/*
 * Wraps a shade search as a Flowable source that emits exactly one count and completes, or signals
 * the exception the search threw. The search runs synchronously in subscribe, on whichever
 * scheduler subscribes, and loads construction data only.
 */
package com.talrerel.quadenix.core.catalog.services

import app.catalog.tasks.ShadeData
import app.configuration.bridge.LoadOptions
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

/**
 * Emits once the number of shades offered on [instance] of [target] that pass [search], then
 * completes (the shade chooser's count of a section).
 */
class ShadeCountSource(
    private val shades: ShadeData,
    private val target: Configuration,
    private val search: ShadeSearch.ShadeSearchOutput,
    private val instance: PartInstance?,
) : FlowableOnSubscribe<Long> {
    override fun subscribe(emitter: FlowableEmitter<Long>) {
        try {
            // Without a part instance nothing is searched and the count is 0.
            val count = instance?.let {
                shades.search(target, search, it, null, LoadOptions.CONSTRUCTION_ONLY).size.toLong()
            } ?: 0L
            // A subscriber cancelled during the search gets neither the count nor the completion.
            if (!emitter.isCancelled) {
                emitter.onNext(count)
                emitter.onComplete()
            }
        } catch (e: Exception) {
            // An exception from the search reaches the subscriber as an error instead of escaping
            // subscribe.
            emitter.onError(e)
        }
    }
}
