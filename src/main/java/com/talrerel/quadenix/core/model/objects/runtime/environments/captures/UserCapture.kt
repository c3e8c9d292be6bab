/*
 * A photo the user took of a room. It fixes its kind to USER and its 3D mode to FREEZE, and copy()
 * builds a new instance that the shared copyBaseInto step fills in.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments.captures

import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * A photo of a room taken by the user, on which the furnitures are placed.
 */
class UserCapture : BaseCapture() {
    override fun type(): CaptureType = CaptureType.USER

    override fun associated3dMode(): Mode3d = Mode3d.FREEZE

    override fun copy(): UserCapture = UserCapture().also { copyBaseInto(it) }
}
