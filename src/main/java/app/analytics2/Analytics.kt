package app.analytics2

import app.analytics2.AnalyticsSink.CompatibilityEvent
import app.analytics2.AnalyticsSink.Event
import app.analytics2.AnalyticsSink.EventAction
import app.analytics2.AnalyticsSink.EventCategory
import app.analytics2.AnalyticsSink.EventField
import app.analytics2.AnalyticsSink.EventType
import app.analytics2.AnalyticsSink.SupportLevel
import app.project.state.ConfigurationSession
import app.text.util.CommonUtils
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem.PartChooserItemType
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.Theme

/**
 * Builds analytics events and forwards them to the implementation set with [setImplementation].
 */
object Analytics {

    val delegate = DelegatingTracker()

    fun setImplementation(appImplementation: AnalyticsSink){
        delegate.implementation = appImplementation
    }

    fun trackAppEvent(eventAction: AnalyticsSink.AppEvent, value: String? = null) {
        Event(EventType.TALREREL_ACTION).apply {
            setCategory(EventCategory.APPLICATION.analyticsKey)
            setAction(eventAction.analyticsKey)
            // Empty and null values add no label.
            value?.takeIf { it.isNotEmpty() }?.let { params["label"] = it }
        }.let { delegate.send(it) }
    }

    /**
     * When the mode changes, all items currently on the stage are assumed removed. Elapsed action is reported for them.
     *
     * @param mode3d current mode, which is about to be removed from the stage.
     * @param project the project currently displayed
     */
    fun trackRemovedAllConfigurations(mode3d: Mode3d, project: Project?) {
        // A null project counts as nothing removed, so no event is sent.
        val removed = project?.allConfigurations() ?: emptyList()
        trackRemovedConfigurations(mode3d, removed, null)
    }

    /**
     * We assume all projects in the collection are removed from the stage of a given mode.
     * Elapsed action is reported for them.
     *
     * @param mode3d current mode, which will be removed from the stage.
     * @param removedConfigurations the configurations removed from the stage.
     * @param project all configurations still on stage, after removal
     */
    fun trackRemovedConfigurations(mode3d: Mode3d, removedConfigurations: Collection<Configuration>, project: Project?) {
        val displayed = project?.allConfigurations() ?: emptyList()
        if (removedConfigurations.isNotEmpty()) {
            // Modes without a tracked action send nothing, and their timers are left alone.
            mode3d.toEventAction()?.let {
                when {
                    displayed.isEmpty() -> removedConfigurations.forEach { conf -> trackElapsedAction(it, conf.furniture()) } // Last configuration lost

                    else -> {
                        // Avoid sending events for furniture that is still displayed, and multiple events for the same furniture
                        val removed = removedConfigurations.map { it.furniture() }.toMutableSet()
                        // Comparison uses furniture equality; a piece shown by any remaining
                        // configuration keeps its timer running.
                        displayed.forEach { conf -> removed.remove(conf.furniture()) }
                        removed.forEach { furniture -> trackElapsedAction(it, furniture) }
                    }
                }
            }
        }
    }

    /** Action tracked for a 3D mode, by the mode's ordinal; null when the mode is not tracked. */
    private fun Mode3d.toEventAction(): EventAction? =
        when (ordinal) {
            // Keyed on the enum ordinal, so reordering Mode3d constants silently changes which
            // action is tracked. Both 4 and 6 map to MODE_FREEZE.
            2 -> EventAction.MODE_AR
            4 -> EventAction.MODE_FREEZE
            5 -> EventAction.MODE_FREEZE_PRECOMPUTED
            6 -> EventAction.MODE_FREEZE
            10 -> EventAction.MODE_360
            else -> null
        }

    /**
     * When the modes have different actions, reports the elapsed time of the old mode if tracked
     * and starts the timers of the new one if tracked.
     *
     * @param oldMode the mode being left.
     * @param newMode the mode being entered.
     * @param project the session whose project is displayed
     */
    fun trackModeChange(oldMode: Mode3d, newMode: Mode3d, project: ConfigurationSession?) {
        if (project != null) {
            val oldAction = oldMode.toEventAction()
            val newAction = newMode.toEventAction()
            // Switching between two modes with the same action, such as 4 and 6, keeps the running
            // timers rather than resetting them.
            if (oldAction != newAction) {
                trackRemovedAllConfigurations(oldMode, project.project)
                recordMissingStartTimes(newMode, project.project)
            }
        }

    }

    /**
     * Resets the timer identified by the action / furniture pair.
     */
    fun recordStartTime(action: EventAction, furniture: Furniture?) {
        if (furniture == null) return

        // Timers are keyed by a combined hash only, so two pairs with the same hash share one
        // timer.
        val timerHash = CommonUtils.combineHash(action.hashCode(), furniture.hashCode())
        // Overwrites any running timer, restarting its measurement.
        startTimes[timerHash] = System.currentTimeMillis()
    }

    /**
     * Starts the timers of the project's furniture for the given mode.

     * @param mode3d the mode which was just set
     *
     * Don't append if a timer is already running
     */
    fun recordMissingStartTimes(mode3d: Mode3d, project: Project?) {
        if (project == null) return

        mode3d.toEventAction()?.let { action ->
            project.allConfigurations().forEach { configuration ->
                if (configuration.hasFurniture()) {
                    val furniture: Furniture = configuration.furniture()
                    // Only starts absent timers, so a timer already running keeps its original
                    // start time.
                    if (!startTimes.containsKey(CommonUtils.combineHash(action.hashCode(), furniture.hashCode()))) {
                        recordStartTime(action, configuration.furniture())
                    }
                }
            }
        }
    }

    /**
     * Identifies an [EventAction] and an [Furniture] to retrieve the matching start time.
     * The event is only posted if the time spent is more than 3 seconds long.
     */
    fun trackElapsedAction(eventAction: EventAction, furniture: Furniture?) {
        if (furniture == null) return

        val timerHash = CommonUtils.combineHash(eventAction.hashCode(), furniture.hashCode())
        // Removing the entry first means each start time is reported at most once; with no start
        // time recorded nothing is sent.
        startTimes.remove(timerHash)?.let { startTime ->
            // Only elapsed times longer than 3s are reported
            (System.currentTimeMillis() - startTime).takeIf { it > 3000 }?.let { elapsed ->
                Event(EventType.TALREREL_TIMING).apply {
                    setCategory(EventCategory.PRODUCT.analyticsKey)
                    params["variable"] = eventAction.analyticsKey
                    longParams["value"] = elapsed
                    putProductFields(this, furniture)
                }.let { delegate.send(it) }

                Event(EventType.TALREREL_ACTION).apply {
                    setCategory(EventCategory.PRODUCT.analyticsKey)
                    setAction(eventAction.analyticsKey)
                    putProductFields(this, furniture)
                }.let { delegate.send(it) }
            }
        }
    }

    fun trackMarkerlessSupport(support: SupportLevel) {
        delegate.setField(CompatibilityEvent.MARKERLESS_COMPATIBILITY.analyticsKey, support.analyticsKey)
    }

    /** Tracks an action on a product. */
    fun trackProductAction(eventAction: EventAction, furniture: Furniture?) {
        Event(EventType.TALREREL_ACTION).apply {
            setCategory(EventCategory.PRODUCT.analyticsKey)
            setAction(eventAction.analyticsKey)
            putProductFields(this, furniture)
        }.let { delegate.send(it) }
    }

    /** Call when a part is chosen. */
    fun trackPartChosen(furniture: Furniture?, partChooserItem: PartChooserItem?) {
        if (partChooserItem == null) return
        // Items with a null type are ignored.
        val type = partChooserItem.type() ?: return
        when (type) {
            PartChooserItemType.THEME_ITEM -> {
                val theme: Theme = partChooserItem.theme()

                Event(EventType.TALREREL_ACTION).apply {
                    ThemeEventBuilder(theme, furniture).invoke(this)
                }.let { delegate.send(it) }
            }
            // Only accessory and shade parts are reported, matching the types PartEventBuilder
            // accepts without throwing.
            PartChooserItemType.PART_ITEM -> when (partChooserItem.part().partType()) {
                ModelType.ACCESSORY, ModelType.SHADE -> {
                    val part: BasePart<*> = partChooserItem.part()

                    Event(EventType.TALREREL_ACTION).apply {
                        PartEventBuilder(part, furniture).invoke(this)
                    }.let { delegate.send(it) }
                }
                else  -> {}
            }
            else  -> {}
        }
    }

    /**
     * Keyed by the combined hash of action and furniture; not synchronized, so calls are expected
     * on one thread.
     */
    private val startTimes = HashMap<Any, Long>()

    /**
     * Writes product fields first, then part fields; a null family leaves PART_FAMILY unset.
     */
    fun putPartFields(event: Event, furniture: Furniture, partId: Long, partRef: String, partName: String, partFamily: String?) {
        putProductFields(event, furniture)
        event.params[EventField.PART_ID.actionTextId] = partId.toString()
        event.params[EventField.PART_REF.actionTextId] = partRef
        event.params[EventField.PART_NAME.actionTextId] = partName
        partFamily?.let { event.params[EventField.PART_FAMILY.actionTextId] = it }
    }

    private fun putProductFields(event: Event, furniture: Furniture?) {
        // Throws if furniture is null, so trackProductAction must be given a furniture.
        event.params[EventField.PRODUCT_ID.actionTextId] = furniture!!.id().toString()
        event.params[EventField.PRODUCT_REF.actionTextId] = furniture.reference()
        event.params[EventField.PRODUCT_NAME.actionTextId] = furniture.name()
        furniture.family()?.let { event.params[EventField.PRODUCT_FAMILY.actionTextId] = it }
    }

    // Forwards to the implementation set with setImplementation, if any; string parameters are cut to 100 characters
    class DelegatingTracker() : AnalyticsSink {
        var implementation: AnalyticsSink? = null

        override fun setField(name: String, value: String) {
            implementation?.setField(name, value)
        }

        override fun send(event: Event) {
            implementation?.let {
                // Values longer than 100 characters are cut before handing over; longParams are
                // not touched. The map is replaced, not edited in place.
                event.params = event.params.mapValues { (_, value) ->
                    value.take(100)
                }.toMutableMap()

                // With no implementation set, events are dropped silently.
                it.send(event)
            }
        }

        override fun onUserIdChanged(secondaryUserId: String?) {
            implementation?.onUserIdChanged(secondaryUserId)
        }

    }

}
