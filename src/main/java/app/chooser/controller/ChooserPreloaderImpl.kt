/*
 * Builds the parameters that open the part chooser: a selection (what is targeted, range start and
 * end, ids, part targets) plus a chooser mode. preloadFor runs inside withHost and looks up the
 * requested configuration in the current project state. It builds the selection through
 * createPartInfo, then narrows whether accessories and shades stay configurable, using the point's
 * action, the request's target type and the selected item's overridable targets. When a target
 * point offers no accessory target but shades remain allowed, it switches to accessoryShadeInfo
 * for the first accessory on that location. themesPreload delegates to ThemesPreloadFunction.
 */
package app.chooser.controller

import app.analytics2.AppController
import app.chooser.controller.PartChooser.ChooserParams
import app.chooser.controller.PartChooser.ChooserParams.ChooserMode
import app.configurator.presenter.ConfigOpenRequest
import app.configurator.presenter.ConfigOpenRequest.ConfigPointInfo
import app.configurator.presenter.ToolboxView
import app.text.util.CommonUtils
import app.ui.selection.PoiClickHandler
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory

class ChooserPreloaderImpl : ControllerHolder(), ChooserPreloadProvider {
    /**
     * Builds a SHADE-mode accessory selection whose configurationId and only id are shadeId;
     * preloadFor passes the configuration instance id here. rangeStart is the accessory's
     * relationship id and rangeEnd is that relationship's location level.
     */
    override fun accessoryShadeInfo(targetAccessory: Accessory, shadeId: Long): PartChooser.ChooserSelection {
        val targetInfo = PartChooser.ChooserSelection(
                configurationId = shadeId,
                targetMode = PoiClickHandler.AddMode.SHADE,
                targetType = PartChooser.ChooserSelection.TargetKind.ACCESSORY
        )

        targetInfo.apply {
            rangeEnd = targetAccessory.relationship().location().level
            rangeStart = targetAccessory.relationship().id()
            selectedItem = targetAccessory
            ids.add(shadeId)
        }

        return targetInfo
    }

    /**
     * Throws when withHost yields null, meaning no controller is available.
     */
    override fun themesPreload(): PartChooser.ChooserParams = withHost(ThemesPreloadFunction)
            ?: throw IllegalStateException("Controller is not ready")

    /**
     * A parentInstanceId of -1 gives a STRUCTURE target on configuration.structure() with rangeEnd
     * 0. Any other id must resolve to an accessory of the configuration, or
     * IllegalArgumentException is thrown. Example: parentInstanceId 42, whose accessory sits at
     * level 3, gives rangeStart 42, rangeEnd 3 and that accessory as selectedItem.
     */
    fun createPartInfo(
            configuration: Configuration,
            ids: List<Long>,
            info: ConfigPointInfo
    ): PartChooser.ChooserSelection {
        // A parent instance id of -1 designates the structure.
        val structureMode = info.parentInstanceId == -1L

        val targetInfo = PartChooser.ChooserSelection(
                configurationId = configuration.instanceId(),
                targetMode = info.action,
                targetType = if (structureMode) PartChooser.ChooserSelection.TargetKind.STRUCTURE
                else PartChooser.ChooserSelection.TargetKind.ACCESSORY
        )

        targetInfo.rangeStart = info.parentInstanceId
        // Only non-structure points are looked up; structure mode keeps accessory null on purpose.
        val accessory = if (structureMode) null else configuration.accessoryForInstanceId(targetInfo.rangeStart)
        if (structureMode.not() && accessory == null) {
            throw IllegalArgumentException("Cannot find accessory for instance id ${targetInfo.rangeStart}")
        }

        targetInfo.ids.addAll(ids)
        // Structure mode has no accessory, so rangeEnd falls back to 0.
        targetInfo.rangeEnd = accessory?.relationship()?.location()?.level ?: 0L
        // An accessory that is not Modifiable also falls back to the configuration's structure.
        targetInfo.selectedItem = accessory as? Modifiable ?: configuration.structure()
        // Part targets are built from the point's target ids, honouring its incremental-anchor
        // flag.
        targetInfo.partTargets.addAll(PartInstance.PartTarget.from(info.useIncrementalAnchors, info.targets))
        return targetInfo
    }

    /**
     * Returns null when withHost yields null or when no configuration matches request.instanceId.
     * Throws when the request carries no point info, or when the action or target type is
     * unsupported.
     */
    override fun preloadFor(request: ConfigOpenRequest): ChooserParams? =
            withHost {
                val info = request.pointInfo
                        ?: throw IllegalArgumentException("Cannot get chooser preload without config point data")

                return@withHost it.projectState
                        .currentState
                        .findConfiguration(request.instanceId)
                        ?.let {
                            val targetInfo = createPartInfo(it, request.instanceIds, info)
                            // A point counts as a target point only when it has both target names
                            // and target ids; a point without them ends in a shades-only chooser.
                            val isTarget = info.targetNames.isNotEmpty() && info.targets.isNotEmpty()
                            var validTarget = false
                            // Both flags start from the furniture's configurability and can only
                            // be switched off below, except for the shade check inside the target
                            // branch.
                            var accConfig = it.furniture().accessoryConfig().isConfigurable
                            var shdConfig = it.furniture().shadeConfig().isConfigurable

                            // TOGGLE disables accessories. REPLACE and ADD disable shades when the
                            // toolbar config (modular or standard, chosen by the furniture) has a
                            // toolbar. CONFIGURATION keeps the defaults, and any other action
                            // throws.
                            when (info.action) {
                                PoiClickHandler.AddMode.TOGGLE -> accConfig = false
                                PoiClickHandler.AddMode.REPLACE, PoiClickHandler.AddMode.ADD -> {
                                    val config = if (it.hasFurniture() && it.furniture().isModular)
                                        AppController.modularToolbarConfig.value
                                    else AppController.standardToolbarConfig.value

                                    if (config.hasToolbar()) shdConfig = false
                                }
                                PoiClickHandler.AddMode.CONFIGURATION -> { /* Default condition */
                                }
                                else -> throw IllegalArgumentException("Unsupported config point mode : ${info.action}")
                            }

                            // Accessory config points disable shades and shade config points
                            // disable accessories. In-app and theme target types are rejected
                            // here.
                            when (request.targetType) {
                                ConfigOpenRequest.TargetType.TARGET_CONFIG_POINT_ACCESSORIES -> shdConfig = false
                                ConfigOpenRequest.TargetType.TARGET_CONFIG_POINT_SHADES -> accConfig = false
                                ConfigOpenRequest.TargetType.TARGET_IN_APP_CONFIG,
                                ConfigOpenRequest.TargetType.TARGET_ACCESSORIES_IN_APP_CONFIG,
                                ConfigOpenRequest.TargetType.TARGET_SHADES_IN_APP_CONFIG,
                                ConfigOpenRequest.TargetType.TARGET_THEMES -> throw IllegalArgumentException("Cannot get chooser preload for ${request.targetType}")
                                else -> { /* Allowed */
                                }
                            }

                            if (isTarget) {
                                // Ids and names are paired by position, so 2 ids with 1 name
                                // throws.
                                if (info.targets.size != info.targetNames.size) {
                                    throw IllegalArgumentException("Cannot process location ids and names : different list size")
                                }

                                // If there is no available targets from this point, we don't contain accessories / shades.
                                validTarget = when {
                                    // With accessories disabled the target is invalid (false), and
                                    // shdConfig is left as it is.
                                    accConfig.not() -> accConfig

                                    // Any target kind other than accessory or structure gets
                                    // neither a valid target nor shades.
                                    targetInfo.targetType !in listOf(
                                            PartChooser.ChooserSelection.TargetKind.ACCESSORY,
                                            PartChooser.ChooserSelection.TargetKind.STRUCTURE) -> {
                                        shdConfig = false
                                        false
                                    }

                                    else -> {
                                        // selectedItem was set by createPartInfo for both
                                        // accessory and structure targets.
                                        val modifiable = targetInfo.selectedItem!!
                                        val compatibilities = CommonUtils.toStringArray(targetInfo.targetCompatibilities)
                                        // The overridable accessory targets, limited by the
                                        // selection's compatibilities, decide whether the
                                        // accessory panel has anything to offer.
                                        val filtered = modifiable
                                                .overridableTargets(Modifiable.ModifiableType.ACCESSORIES, *compatibilities)

                                        // Process shade config.
                                        shdConfig = when {
                                            // Shades already disabled stay disabled.
                                            shdConfig.not() -> shdConfig

                                            // With overridable targets present, shades stay on
                                            // only if at least one of them allows the shade panel.
                                            filtered.isNotEmpty() -> filtered.any { it.allowShadePanel() }

                                            else -> {
                                                // Checking unfiltered accessories : starting with filtered targets.
                                                // We want to know if we have only non-shadable items.
                                                modifiable.filteredTargets(
                                                        Modifiable.ModifiableType.ACCESSORIES,
                                                        *compatibilities
                                                    ).run {
                                                        when {
                                                            // No overridable targets: shades stay on when the
                                                            // filtered targets are empty or any of them is
                                                            // shadable. Otherwise the fallback checks the empty
                                                            // overridable list, which yields false. Example: two
                                                            // filtered targets, neither allowing the shade
                                                            // panel, gives false.
                                                            isEmpty() || any { item -> item.allowShadePanel() } -> true
                                                            else -> filtered.any { item -> item.allowShadePanel() }
                                                        }
                                                    }
                                            }
                                        }

                                        // The target is valid when at least one overridable
                                        // accessory target exists.
                                        filtered.isNotEmpty()
                                    }
                                }
                            }

                            // Special case where the instance selected doesn't return a target (structure finally..).
                            if (isTarget && !validTarget && shdConfig) {
                                // Uses the first accessory found at rangeStart for the part
                                // targets and opens its shades panel instead. If none is found,
                                // execution falls through to the normal result.
                                it.accessoriesOnLocation(targetInfo.rangeStart, targetInfo.partTargets)
                                        .firstOrNull()?.also { accessory ->
                                            // Forcing the display on the accessory panel.
                                            return@withHost ChooserParams(
                                                    selection = accessoryShadeInfo(accessory, targetInfo.configurationId),
                                                    chooserMode = ChooserMode.ACCESSORY_SHADES)
                                        }
                            }

                            // BOTH when shades survived the checks, otherwise ACCESSORIES. The
                            // null case is never used, because non-target points take the other
                            // branch below.
                            val chooserMode = when {
                                isTarget -> ChooserMode.BOTH.takeIf { shdConfig } ?: ChooserMode.ACCESSORIES
                                else -> null
                            }

                            return@let when {
                                // For target points, chooserMode is non-null by construction.
                                isTarget -> ChooserParams(targetInfo, chooserMode!!)

                                else -> createPartInfo(it, request.instanceIds, info).let { targetInfo ->
                                        ChooserParams(
                                                targetInfo,
                                                chooserMode = when (targetInfo.targetType) {
                                                    // Non-target points only show shades: structure
                                                    // targets get STRUCTURE_SHADES and accessory targets
                                                    // get ACCESSORY_SHADES.
                                                    PartChooser.ChooserSelection.TargetKind.STRUCTURE -> ChooserMode.STRUCTURE_SHADES
                                                    else -> ChooserMode.ACCESSORY_SHADES
                                        }
                                    )
                                }
                            }
                        }
            }
}
