/*
 * Lists the places of a configuration that the user may override, each wrapped as a
 * ConfigurableTarget with its single placement. It can also find the places that every one of
 * several configurations shares. allOverridableTargets makes one collect pass per wanted kind over
 * all modifiables. commonTargetsOf runs it on each configuration and intersects the results by
 * key, keeping the first configuration's order.
 */
package com.talrerel.quadenix.core.model.objects.runtime.configuration

import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.AssemblyLocation
import com.talrerel.quadenix.core.model.objects.server.Zone

/**
 * The targets of a configuration that the user can set up: the overridable accessory locations
 * and shade zones of its structure and accessories.
 */
class ConfigurationTargets(private val configuration: Configuration) {

    /**
     * Every overridable target, accessory locations first, in the order of the modifiables.
     */
    fun allOverridableTargets(includeAccessories: Boolean, includeShades: Boolean): List<ConfigurableTarget<*>> {
        // A configuration without a structure yields an empty list, since there is nothing to hold
        // places.
        val targets = ArrayList<ConfigurableTarget<*>>()
        if (!configuration.hasStructure()) return targets
        // Accessories are collected before shades, so in the result every accessory location comes
        // before any zone.
        if (includeAccessories) collect(Modifiable.ModifiableType.ACCESSORIES, targets)
        if (includeShades) collect(Modifiable.ModifiableType.SHADES, targets)
        return targets
    }

    /**
     * Appends, for each modifiable in turn, the targets it reports for [type]. Targets that are
     * neither a Zone nor an AssemblyLocation are skipped. Each target carries a one-element
     * placement list that commonTargetsOf later grows by merging.
     */
    private fun collect(type: Modifiable.ModifiableType, into: MutableList<ConfigurableTarget<*>>) {
        for (modifiable in configuration.allModifiables()) {
            for (target in modifiable.overridableTargets(type)) {
                when (target) {
                    is Zone -> into.add(
                        ConfigurableTarget(configuration, modifiable, target, type,
                            listOf(PartInstance.from(configuration, modifiable, target)))
                    )
                    is AssemblyLocation -> into.add(
                        ConfigurableTarget(configuration, modifiable, target, type,
                            listOf(PartInstance.from(configuration, modifiable, target)))
                    )
                }
            }
        }
    }

    companion object {
        /**
         * The targets found on every one of [configurations] (same kind and target id, and with
         * [sameLevel] the same level too), as the targets of the first configuration gathering the
         * placements of all.
         */
        @JvmStatic
        fun commonTargetsOf(
            configurations: List<Configuration>,
            includeAccessories: Boolean,
            includeShades: Boolean,
            sameLevel: Boolean,
        ): List<ConfigurableTarget<*>> {
            // With no configurations there is nothing to intersect, and this also keeps the final
            // non-null assertion reached only after the loop ran.
            if (configurations.isEmpty()) return emptyList()
            // Without [sameLevel] only the first two components of sharedKey() are compared, so
            // targets that differ only past them match.
            fun key(target: ConfigurableTarget<*>): Any =
                if (sameLevel) target.sharedKey() else target.sharedKey().let { it.first to it.second }

            var common: LinkedHashMap<Any, ConfigurableTarget<*>>? = null
            for (configuration in configurations) {
                val targets = configuration.targets.allOverridableTargets(includeAccessories, includeShades)
                val byKey = LinkedHashMap<Any, ConfigurableTarget<*>>()
                // putIfAbsent keeps the first target when one configuration has two with the same
                // key.
                targets.forEach { byKey.putIfAbsent(key(it), it) }
                common = if (common == null) {
                    byKey
                } else {
                    // Walks the running result rather than byKey, so order follows the first
                    // configuration. For example, with keys [k1,k2,k3], then [k2,k3,k4], then
                    // [k3], the result is [k3] merged from all three.
                    val next = LinkedHashMap<Any, ConfigurableTarget<*>>()
                    for ((k, target) in common) {
                        val other = byKey[k] ?: continue
                        next[k] = target.mergedWith(other)
                    }
                    next
                }
                // Once nothing is shared, later configurations cannot add anything back, so the
                // loop stops early.
                if (common.isEmpty()) break
            }
            return ArrayList(common!!.values)
        }
    }
}
