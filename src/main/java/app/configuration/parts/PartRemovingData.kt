/*
 * Holds state across runs of a command that removes a part. It is built either from a
 * PartAddingData, taking over the same originalConfig and config objects, or by looking up the
 * configuration by id and copying it. A missing configuration makes the second constructor fail
 * with IllegalArgumentException.
 */
package app.configuration.parts

import app.chooser.controller.ConfiguratorActions
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.BasePart
import java.io.Serializable

/**
 * Contains all the data among different renewal runs of a remove modifiable Command.
 */
class PartRemovingData : Serializable {

    var part: BasePart<*>? = null
    var chooserItem: PartChooserItem? = null
    var replaceAll = false
    var keepChildren = false
    /**
     * All lists start empty, so an unset selection means no ids and no instances.
     */
    var selectedIds: List<Long> = emptyList()
    // Set by ConfiguratorHost.removePart; silent is read by ConfiguratorModel.removePart.
    var instances: List<PartInstance> = emptyList()
    var silent = false
    var userAction = false
    val originalConfig: Configuration
    val config: Configuration

    /**
     * The two objects share the same references, so changes made to config here are also seen
     * through the PartAddingData.
     */
    constructor(partAddingData: PartAddingData) {
        this.originalConfig = partAddingData.originalConfig
        this.config = partAddingData.config
    }

    /**
     * It performs the same lookup and copy as PartAddingData, with its own error message.
     */
    constructor (configurator: ConfiguratorActions, configurationId: Long) {
        this.originalConfig = requireNotNull(configurator.getProjectStoreState().currentState.project
            .getConfiguration(configurationId, true)) {
            "Trying to remove a part on a configuration that does not exists in the current project"
        }
        this.config = originalConfig.copy()
    }
}
