/*
 * Reads a user capture from the shared columns only, through readBase on a new UserCapture.
 */
package app.configuration.accessory.lines

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture

/**
 * Reads a user capture from a user_capture row.
 */
object UserCaptureReader : CaptureReader<UserCapture> {

    override fun read(cursor: DbCursor): UserCapture = readBase(cursor, UserCapture())
}
