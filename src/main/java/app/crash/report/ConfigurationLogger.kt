/*
 * Formats one configuration, made into a collection by CursorUtils.toList, through the shared
 * formatter without debug prefixes; null adds nothing.
 */
package app.crash.report

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import render.pbr.shaders.CursorUtils

class ConfigurationLogger(
    private val configuration: Configuration?
) : (MutableList<String>) -> Unit {

    override fun invoke(lines: MutableList<String>) {
        configuration?.let {
            CrashReporter.companion.appendConfigurations(lines, CursorUtils.toList(it), false)
        }
    }
}
