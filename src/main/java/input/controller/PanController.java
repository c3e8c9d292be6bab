/*
 * Pans the trackball camera with a two-finger drag or a one-finger right-button drag. apply turns
 * the pixel movement of the touch centroid into a world-space offset on the near plane. It scales
 * that offset out to the distance of the scene's bounding-box center. It writes the result as
 * horizontal and vertical pan speeds on the shared TrackballController and leaves the camera
 * itself untouched here.
 */
package input.controller;

import app.animation.tween.TrackballController;
import app.geom.vector2.Vector22;
import collision.obb.Hull;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import input.gesture.MultiTouchDetector;
import input.gesture.TouchDetector;

public class PanController extends GestureController {

    public PanController(TrackballController trackball) {

        super(TrackballController.DragMode.PAN, trackball);

    }

    @Override
    public boolean matches(TouchDetector detector) {

        MultiTouchDetector touch = (MultiTouchDetector) detector;

        int pointers = touch.pointers.size();
        TouchDetector.Button button = touch.button;

        // A single left-button pointer is rejected here and left to rotation; button is whatever
        // the last touch-down reported.
        boolean valid = pointers == 2 || (pointers == 1 && button == TouchDetector.Button.RIGHT_MOUSE_BUTTON);

        return valid;

    }

    @Override
    public void apply(TouchDetector detector) {

        MultiTouchDetector touch = (MultiTouchDetector) detector;

        PerspectiveCamera camera = (PerspectiveCamera) this.cameras.camera;
        Vector22 delta = touch.delta;

        // height of the near plane
        double vfov = Math.tan(Math.toRadians(camera.fieldOfView) * 0.5);
        // Near-plane height is 2·near·tan(fov/2) with libGDX's vertical field of view; for 67° and
        // near 1 this gives about 1.324.
        float fov = (float) (vfov * camera.near * 2.0);

        float wnear = camera.viewportWidth;
        float hnear = camera.viewportHeight;

        // Near-plane width follows from the viewport aspect ratio, e.g. 800/600 · 1.324 ≈ 1.765.
        float rh = wnear / hnear * fov;
        float rv = fov;

        // A pixel delta as a fraction of the viewport times the near-plane size gives world units
        // at the near plane: 80 px of 800 gives 0.1765.
        float offsetX = (delta.x / wnear * rh);
        float offsetY = (delta.y / hnear * rv);

        Hull hull = this.cameras.framing.getSceneBoundingBox();
        Vector3 center = new Vector3().set(hull.center);
        Vector3 position = camera.position;
        float distance = center.cpy().sub(position).len();
        float minimum = camera.near;

        float scale = 1.0f;

        // By similar triangles, an offset at the near plane grows by distance/near at the scene
        // center, e.g. 0.1765 · 10 / 1 ≈ 1.77.
        float horizontal = offsetX * distance / minimum * scale;
        float vertical = offsetY * distance / minimum * scale;

        this.cameras.panSpeedX = horizontal;
        // Damping keeps only the sign, and a zero speed maps to +1.
        this.cameras.panDampingX = horizontal < 0 ? -1 : 1;

        this.cameras.panSpeedY = vertical;
        this.cameras.panDampingY = vertical < 0 ? -1 : 1;

    }

}
