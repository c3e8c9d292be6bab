/*
 * Extends readBase with the white page columns 25 to 37, which come after the shared ones.
 * Nullable camera and sensor values come back as null objects, not as zeros.
 */
package app.configuration.accessory.lines

import app.capture.flow.CameraResolution
import app.capture.flow.FocalLength
import app.core.util.geometry.GravityOrientation
import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture

/**
 * Reads a white page capture from a whitepage_capture row: the shared capture columns, then the
 * detected page, the camera's resolution, focal length and sensor size, and the gravity and
 * gyroscope readings taken with it.
 */
object WhitePageCaptureReader : CaptureReader<WhitePageCapture> {

    override fun read(cursor: DbCursor): WhitePageCapture {
        val capture = readBase(cursor, WhitePageCapture())
        capture.detectedPage = cursor.getString(25)
        // The resolution comes from columns 26 and 27, read as ints. The two pairs start at
        // columns 28 and 30 and take two columns each.
        capture.setCameraInfo(
            CameraResolution(cursor.getIntOrZero(26), cursor.getIntOrZero(27)),
            pairAt(cursor, 28),
            pairAt(cursor, 30),
        )
        // The two triples take columns 32 to 34 and 35 to 37.
        capture.setSensorInfo(tripleAt(cursor, 32), tripleAt(cursor, 35))
        return capture
    }

    // The camera and sensor columns are nullable: a missing value leaves the whole reading unset.
    private fun pairAt(cursor: DbCursor, first: Int): FocalLength? {
        val x = cursor.getFloatOrNull(first) ?: return null
        val y = cursor.getFloatOrNull(first + 1) ?: return null
        return FocalLength(x, y)
    }

    /**
     * tripleAt(cursor, 35) needs columns 35, 36 and 37 all set; the checks stop at the first null.
     */
    private fun tripleAt(cursor: DbCursor, first: Int): GravityOrientation? {
        val x = cursor.getFloatOrNull(first) ?: return null
        val y = cursor.getFloatOrNull(first + 1) ?: return null
        val z = cursor.getFloatOrNull(first + 2) ?: return null
        return GravityOrientation(x, y, z)
    }
}
