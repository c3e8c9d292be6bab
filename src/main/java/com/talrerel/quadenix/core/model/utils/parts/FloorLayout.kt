package com.talrerel.quadenix.core.model.utils.parts

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.Configuration

/** Tells which configurations have their floor layout generated, where each part shows once. */
object FloorLayout {
    /** True when the generation is switched on and [configuration] is a modular furniture. */
    @JvmStatic
    fun usesFloorLayoutGeneration(configuration: Configuration): Boolean =
        ModelConfiguration.isFloorLayoutGenerationEnabled &&
            configuration.hasFurniture() && configuration.furniture().isModular
}
