/*
 * Describes what the configuration editor should open: the kind of target, the instance ids it
 * covers, optional config-point details, and a target to preselect. The TargetType flags decide
 * whether a config point or the in-app path is used, and which kinds of target forConfigurations
 * collects.
 */
package app.configurator.presenter

import app.ui.selection.PoiClickHandler
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import java.io.Serializable

/**
 * reuseConfig is the only mutable field, and forConfigurations always sets it to false.
 */
class ConfigOpenRequest(
        val targetType: TargetType,
        val instanceId: Long,
        val instanceIds: List<Long>,
        var reuseConfig: Boolean,
        val pointInfo: ConfigPointInfo? = null,
        val target: ConfigurableTarget<*>? = null
) : Serializable {

    /**
     * TARGET_THEMES is the only type that uses neither a config point nor in-app configuration.
     */
    enum class TargetType(
            val usesConfigPoint: Boolean,
            val usesInAppConfig: Boolean,
            val includeShades: Boolean,
            val includeAccessories: Boolean
    ) {
        TARGET_CONFIG_POINT(usesConfigPoint = true, usesInAppConfig = false, includeShades = true, includeAccessories = true),
        TARGET_CONFIG_POINT_ACCESSORIES(usesConfigPoint = true, usesInAppConfig = false, includeShades = false, includeAccessories = true),
        TARGET_CONFIG_POINT_SHADES(usesConfigPoint = true, usesInAppConfig = false, includeShades = true, includeAccessories = false),
        TARGET_IN_APP_CONFIG(usesConfigPoint = false, usesInAppConfig = true, includeShades = true, includeAccessories = true),
        TARGET_ACCESSORIES_IN_APP_CONFIG(usesConfigPoint = false, usesInAppConfig = true, includeShades = false, includeAccessories = true),
        TARGET_SHADES_IN_APP_CONFIG(usesConfigPoint = false, usesInAppConfig = true, includeShades = true, includeAccessories = false),
        TARGET_THEMES(usesConfigPoint = false, usesInAppConfig = false, includeShades = true, includeAccessories = true);
    }

    data class ConfigPointInfo(
            val action: PoiClickHandler.AddMode,
            val parentInstanceId: Long,
            val targets: List<String>,
            val targetNames: List<String>,
            val useIncrementalAnchors: Boolean
    ) : Serializable

    companion object {

        @JvmStatic
        fun forConfigurations(configurations: List<Configuration>,
                              target: TargetType): ConfigOpenRequest {

            // An empty list is rejected with IllegalArgumentException, which is why callers such
            // as AddShadeTargets filter out an empty selection first.
            if (configurations.isEmpty()) {
                throw IllegalArgumentException("Cannot open in app config for 0 configurations")
            } else {
                // The first configuration is the reference: its id becomes instanceId, and only
                // its targets decide the preselected target. For example, ids [7, 9] give
                // instanceId 7 and instanceIds [7, 9].
                val reference = configurations.first()
                val allOverridableTargets = reference.targets.allOverridableTargets(
                        target.includeAccessories, target.includeShades)
                val id = reference.instanceId()
                val ids: MutableList<Long> = mutableListOf()
                for (configuration in configurations) {
                    ids.add(configuration.instanceId())
                }
                // target is null when the reference configuration has no overridable target of the
                // requested kinds.
                return ConfigOpenRequest(target, id, ids, false, target = allOverridableTargets.firstOrNull())
            }
        }
    }
}
