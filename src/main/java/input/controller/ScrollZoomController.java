/*
 * Zooms the camera along its view direction by the centroid's movement length, backward when
 * delta.y is positive. matches always returns false, so through GestureController this controller
 * never claims the zoom lock and apply is never reached from there.
 */
package input.controller;

import app.animation.tween.TrackballController;
import app.geom.vector2.Vector22;
import com.badlogic.gdx.graphics.Camera;
import input.gesture.MultiTouchDetector;
import input.gesture.TouchDetector;

public class ScrollZoomController extends GestureController {

    public ScrollZoomController(TrackballController trackball) {

        super(TrackballController.DragMode.ZOOM, trackball);

    }

    @Override
    public boolean matches(TouchDetector detector) {

        MultiTouchDetector touch = (MultiTouchDetector) detector;

        return false;

    }

    @Override
    public void apply(TouchDetector detector) {

        MultiTouchDetector touch = (MultiTouchDetector) detector;

        Vector22 delta = touch.delta;

        float amount = delta.length();

        // Example: delta (3,4) has length 5 and positive y, so amount becomes −5 and the step is
        // −25 times roll.
        if (delta.y > 0.0f) {

            amount = amount * -1.0f;

        }

        Camera camera = this.cameras.camera;

        camera.position.add(camera.direction.cpy().nor().scl(amount * 5.0f * TrackballController.currentAngles.roll));

        this.cameras.constrainPosition(camera.position);

    }

}
