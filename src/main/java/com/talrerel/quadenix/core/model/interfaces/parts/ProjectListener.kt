/*
 * Defines the callbacks for edits to a project's configurations. Each method handles one kind of
 * change and receives the configuration involved, so that state pointing at its parts or at the
 * configuration itself can be updated or dropped.
 */
package com.talrerel.quadenix.core.model.interfaces.parts

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory

/**
 * Told of the changes made to a project's configurations, so that what refers to their parts
 * (a selection, for instance) can follow.
 */
interface ProjectListener {

    fun onAccessoryAdded(configuration: Configuration, accessory: Accessory)

    /** [replacement] is the accessory put in its place, if any. */
    fun onAccessoryRemoved(configuration: Configuration, accessory: Accessory, replacement: Accessory?)

    fun onConfigurationRemoved(configuration: Configuration)
}
