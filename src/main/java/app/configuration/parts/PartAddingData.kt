/*
 * Holds state across runs of a command that adds a part. The constructor looks up the
 * configuration by id in the current project and fails with IllegalArgumentException, carrying the
 * message below, when none is found. Work is done on the copy, held in config.
 */
package app.configuration.parts

import app.chooser.controller.ConfiguratorActions
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.BasePart
import java.io.Serializable

/**
 * Contains all the data among different renewal runs of an add modifiable Command.
 */
class PartAddingData(configurator: ConfiguratorActions, configurationId: Long) : Serializable {

    var part: BasePart<*>? = null
    var chooserItem: PartChooserItem? = null
    var enabled: Boolean? = null
    var callbacks: Array<Runnable>? = null
    val originalConfig: Configuration = requireNotNull(configurator.getProjectStoreState().currentState.project
        .getConfiguration(configurationId, true)) {
        "Trying to add a part on a configuration that does not exists in the current project"
    }
    /**
     * Edits go to this copy, while originalConfig keeps the configuration found in the project.
     */
    val config: Configuration = originalConfig.copy()
}
