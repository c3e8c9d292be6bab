// Stand-in for the maker's engine's points format, which neither the project nor a registry has:
// it writes the points it is given as plain text.
package com.vendor.app.engine.core.format.polygon

import com.badlogic.gdx.math.Vector2

/** The text form of a polygon's points. */
object PointsFormat {
    /** The points as `x,y` pairs separated by `;`; [mode] is kept as given, in front. */
    fun encode(points: List<Vector2>, mode: Int): String =
        "$mode:" + points.joinToString(";") { "${it.x},${it.y}" }
}
