/*
 * Zooms the trackball camera from a pinch. Because matches accepts every pinch, any pinch the
 * detector reports claims the zoom lock. apply moves the camera along its view direction by the
 * change in finger spread, relative to the viewport diagonal. It then lets the TrackballController
 * constrain the position.
 */
package input.controller;

import app.animation.tween.TrackballController;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import input.gesture.PinchDetector;
import input.gesture.TouchDetector;

public final class PinchZoomController extends GestureController {

    public PinchZoomController(TrackballController trackball) {

        super(TrackballController.DragMode.ZOOM, trackball);

    }

    @Override
    public boolean matches(TouchDetector detector) {

        PinchDetector pinch = (PinchDetector) detector;

        return true;

    }

    @Override
    public void apply(TouchDetector detector) {

        PinchDetector pinch = (PinchDetector) detector;
        Camera camera = this.cameras.camera;

        final Vector3 direction = camera.direction.cpy();
        // Viewport diagonal in pixels: 800x600 gives 1000, so a spread change of 50 yields unit
        // 0.05.
        final float d = (float) Math.sqrt(camera.viewportWidth * camera.viewportWidth + camera.viewportHeight * camera.viewportHeight);
        final float dd = pinch.distance - pinch.lastDistance;
        final float unit = dd / d;
        // The step is scaled by the camera's distance from the origin, so zooming moves farther
        // when far away; the sign follows the spread change times the roll value.
        float amount = camera.position.len() * unit * 5.0f * TrackballController.currentAngles.roll;

        camera.position.set(camera.position.add(direction.nor().scl(amount)));

        this.cameras.constrainPosition(camera.position);

    }

}
