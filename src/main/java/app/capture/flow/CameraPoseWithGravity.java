/*
 * Overrides only upVector, returning the normalized reverse of the gravity reading: (0, -9.8, 0)
 * gives (0, 1, 0). A zero reading falls back to base's up vector; focal length and image size
 * remain this object's own.
 */
package app.capture.flow;

import app.core.util.geometry.GravityOrientation;

/** A [CameraPose] whose up vector is the opposite of the measured gravity. */
public class CameraPoseWithGravity extends CameraPose {
    private final CameraPose base;
    private final GravityOrientation gravity;

    public CameraPoseWithGravity(CameraPose base, GravityOrientation gravity) {
        this.base = base;
        this.gravity = gravity;
    }

    @Override
    protected Point3 upVector() {
        float n = (float) Math.sqrt(gravity.getX() * gravity.getX() + gravity.getY() * gravity.getY()
                + gravity.getZ() * gravity.getZ());
        if (n == 0f) return base.upVector();
        return new Point3(-gravity.getX() / n, -gravity.getY() / n, -gravity.getZ() / n);
    }
}
