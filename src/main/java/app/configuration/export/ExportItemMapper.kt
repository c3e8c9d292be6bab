/*
 * RxJava Function that appends one furniture's report lines to the script's report stream and
 * returns true.
 */
package app.configuration.export

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.functions.Function

/**
 * Writes one furniture's line of the possibilities report of [source]: its id and how many
 * possibilities it has; the config choices report ([ConfigurationsExportSource.enabled]) then
 * lists the reference of each possibility.
 */
class ExportItemMapper(val source: ConfigurationsExportSource) :
    Function<Pair<Long, List<Configuration>>, Boolean> {
    override fun apply(item: Pair<Long, List<Configuration>>): Boolean {
        val (furnitureId, possibilities) = item
        val stream = source.script.getReportStream(null)
        stream.append("$furnitureId : ${possibilities.size} possibilities\n")
        if (source.enabled) {
            // Each reference goes on its own line, indented by four spaces under the count line.
            possibilities.forEach { stream.append("    ${it.reference()}\n") }
        }
        return true
    }
}
