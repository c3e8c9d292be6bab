/*
 * Reader interface shared by UserCaptureReader and WhitePageCaptureReader. Each read builds its
 * own capture type, calls readBase for the shared columns, then reads its own columns after them.
 * LinesSaveService.captureCollection moves the cursor and calls read once for each row.
 */
package app.configuration.accessory.lines

import app.configuration.bridge.DateFormats
import app.core.util.geometry.GravityOrientation
import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture

/**
 * Reads one capture from a row of its capture table, columns in table order (as
 * CaptureStore.getCaptureByType gives them).
 */
interface CaptureReader<T : BaseCapture> {

    fun read(cursor: DbCursor): T

    /**
     * Fills the columns shared by the user and white page capture tables: _id, created_at,
     * project_id, original_photo, photo, fov, the camera pose, the original pose and lines.
     */
    fun readBase(cursor: DbCursor, capture: T): T {
        capture.id = cursor.getLongOrZero(0)
        capture.createdAt = DateFormats.parseDbDate(cursor.getString(1))
        // Column 2, project_id, is skipped: readBase sets no project on the capture.
        capture.originalPhoto = cursor.getString(3)
        capture.photo = cursor.getString(4)
        capture.fov = cursor.getFloatOrZero(5)
        // Each pose takes three float columns: position 6 to 8, direction 9 to 11, up 12 to 14,
        // then the original pose 15 to 23.
        capture.cameraPosition = vectorAt(cursor, 6)
        capture.cameraDirection = vectorAt(cursor, 9)
        capture.cameraUp = vectorAt(cursor, 12)
        capture.originalCameraPosition = vectorAt(cursor, 15)
        capture.originalCameraDirection = vectorAt(cursor, 18)
        capture.originalCameraUp = vectorAt(cursor, 21)
        capture.setLines(cursor.getString(24))
        return capture
    }

    /**
     * vectorAt(cursor, 9) reads columns 9, 10 and 11, in that order.
     */
    fun vectorAt(cursor: DbCursor, first: Int): GravityOrientation =
        GravityOrientation(cursor.getFloatOrZero(first), cursor.getFloatOrZero(first + 1), cursor.getFloatOrZero(first + 2))
}
