package input.controller;

import app.animation.tween.TrackballController;
import app.geom.vector2.Vector22;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import app.input.ClickSettings;
import input.gesture.MultiTouchDetector;
import input.gesture.TouchDetector;
import render.pbr.shaders.CursorUtils;

/**
 * Rotates the trackball with one pointer held with the left mouse button.
 */
public class RotateController extends GestureController {

    public RotateController(TrackballController trackball) {

        super(TrackballController.DragMode.ROTATION, trackball);

    }

    @Override
    public boolean matches(TouchDetector detector) {

        MultiTouchDetector touch = (MultiTouchDetector) detector;

        int pointers = touch.pointers.size();
        TouchDetector.Button button = touch.button;

        boolean valid = pointers == 1 && button == TouchDetector.Button.LEFT_MOUSE_BUTTON;

        return valid;

    }

    @Override
    public void apply(TouchDetector detector) {

        MultiTouchDetector touch = (MultiTouchDetector) detector;
        Vector22 delta = touch.delta;

        ClickSettings settings = (ClickSettings) CursorUtils.getClickSettings();
        float width = settings.getWidth();
        float height = settings.getHeight();

        // screen size in millimetres
        float mmx = width / Gdx.graphics.getPpiX() * 25.4f;
        float mmy = height / Gdx.graphics.getPpiY() * 25.4f;

        float sx = TrackballController.currentAngles.yaw * 360.0f;
        // Dividing by frames per second spreads the rotation over the following frames; a zero
        // frame rate at start-up would give infinity or NaN. X is negated to reverse the yaw
        // direction.
        int fps = Gdx.graphics.getFramesPerSecond();
        if (fps == 0) {
            return;
        }
        float ix = sx * delta.x / mmx / fps * -1.0f;
        float iy = sx * delta.y / mmy / fps * 1.0f;

        switch (Gdx.app.getType()) {

            // On WebGL a zero component leaves the current speed and damping untouched instead of
            // stopping that axis.
            case WebGL:

                if (ix != 0) {

                    this.cameras.yawSpeed = ix;
                    this.cameras.yawDamping = Math.signum(ix);

                }

                if (iy != 0) {

                    this.cameras.pitchSpeed = iy;
                    this.cameras.pitchDamping = Math.signum(iy);

                }

                break;

            default:

                this.cameras.yawSpeed = ix;
                this.cameras.yawDamping = Math.signum(ix);

                this.cameras.pitchSpeed = iy;
                this.cameras.pitchDamping = Math.signum(iy);

        }

    }

}
