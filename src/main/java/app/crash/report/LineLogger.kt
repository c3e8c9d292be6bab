/*
 * Adds the one given line to the list unless it is null.
 */
package app.crash.report

class LineLogger(private val line: String?) : (MutableList<String>) -> Unit {

    override fun invoke(lines: MutableList<String>) {
        line?.let {
            lines.add(it)
        }
    }
}
