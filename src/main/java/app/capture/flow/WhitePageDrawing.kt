/*
 * Holds the editable outline. Selection is an index into points, so removing or reordering points
 * leaves selectedIndex naming whatever point now sits at that index.
 */
package app.capture.flow

/**
 * The white page's outline as the user edits it on the photo: its [pathEditor] holds the
 * corners (pixels), the selected one and whether the outline was validated.
 */
class WhitePageDrawing {
    val pathEditor = PathEditor()

    /** The corners of an outline being edited. */
    class PathEditor {
        val points: MutableList<PathPoint> = mutableListOf()
        /** The index of the selected corner; -1 when none is. */
        var selectedIndex: Int = -1
        /** True once the user validated the outline. */
        var validated: Boolean = false

        /** Selects the corner nearest to ([x], [y]); none when there are no corners. */
        fun selectNearest(x: Float, y: Float) {
            // Compares squared distances, which order points as true distances do; ties go to the
            // lower index. Points (0,0) and (10,0) with a touch at (6,1) give 37 and 17, so index
            // 1 is selected.
            selectedIndex = points.indices.minByOrNull { i ->
                val dx = points[i].x - x
                val dy = points[i].y - y
                dx * dx + dy * dy
            } ?: -1
        }
    }

    /** A corner of the outline; a [locked] corner is not moved by later edits. */
    class PathPoint(var x: Float, var y: Float, var locked: Boolean = false)
}
