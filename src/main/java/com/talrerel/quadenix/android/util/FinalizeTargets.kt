package com.talrerel.quadenix.android.util

import android.content.Context
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.logic.controllers.finalize.FinalizeTarget
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

/**
 * Where the configurator's send and export buttons take a project, as the app's settings allow:
 * null when the app offers no such finalization.
 */
object FinalizeTargets {

    /** The send target, when direct send is enabled. */
    fun sendTarget(context: Context): FinalizeTarget? =
        if (ModelConfiguration.isDirectSendEnabled) FinalizeTarget.SEND else null

    /** The export target, when the app exports projects as files. */
    fun exportTarget(context: Context): FinalizeTarget? =
        if (context.resources.getBoolean(R.bool.enable_project_export)) FinalizeTarget.EXPORT else null
}
