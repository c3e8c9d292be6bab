package com.talrerel.quadenix.core.model.objects.runtime.configurationconverter

import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance

/**
 * A part to put on a configuration, as named by a configuration id or a default configuration:
 * by its id, or by a text ([partAsText]) that is its reference, or its config choice when
 * [usesConfigChoice]; to place at [partInstance] on [parent].
 */
class PartToDisplay(
    val type: Modifiable.ModifiableType?,
    val partId: Long?,
    val partAsText: String?,
    val usesConfigChoice: Boolean,
    val partInstance: PartInstance,
    val parent: Modifiable,
)
