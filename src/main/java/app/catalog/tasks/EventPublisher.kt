/*
 * Passes changes through a serialized PublishProcessor: publish wraps the kind and the objects in
 * a Change, notify does so for furnitures, and changes hands each Change to subscribers.
 */
package app.catalog.tasks

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.processors.PublishProcessor

/**
 * Tells whoever listens which data objects the data layer has just read, so views showing them
 * can refresh.
 */
class EventPublisher {

    /**
     * Kinds of data objects a change is about.
     */
    enum class ChangeEvent {
        FURNITURE,
    }

    /**
     * One change: the kind and the objects read.
     */
    class Change(@JvmField val event: ChangeEvent, @JvmField val items: Collection<*>)

    /**
     * Serialized so that publish can be called from several threads without overlapping onNext
     * calls.
     */
    private val processor = PublishProcessor.create<Change>().toSerialized()

    /**
     * The changes published from now on.
     */
    val changes: Flowable<Change> = processor

    fun publish(event: ChangeEvent, items: Collection<*>) {
        processor.onNext(Change(event, items))
    }

    /**
     * Furnitures whose details are now filled.
     */
    fun notify(furnitures: Collection<*>) {
        publish(ChangeEvent.FURNITURE, furnitures)
    }
}
