/*
 * Holds the solver set-up in public fields. pose starts as the same object as base, so settings
 * made through either apply to both until a variant is assigned to pose.
 */
package app.capture.flow;

import app.core.util.geometry.GravityOrientation;

/**
 * The detector's pose solver set-up: the [base] pose, the [pose] in use (base or a gravity or
 * vanishing-point variant of it), the photo's [cameraParameters] and the optional constraints.
 */
public class CameraPoseEstimator {
    public CameraPose base = new CameraPose();
    public CameraPose pose = base;
    public CameraParameters cameraParameters = new CameraParameters();
    public GravityOrientation gravityVector;
    public boolean isUseGravity = true;
    public Point2 vanishingPoint;
    public Point2 vanishingHint;
    public Object[] forcedSomething;
}
