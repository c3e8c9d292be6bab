/*
 * A GestureDetector whose only handled gesture is a double tap. The tap reframes the scene's
 * bounding box through CameraFraming and updates the camera, so the new view applies at once, and
 * the tap is consumed. dispose cancels any gesture in progress.
 */
package app.engine.scene.view.gdx.input;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.utils.Disposable;

import app.animation.tween.CameraFraming;
import app.engine.scene.view.gdx.engine.CameraProvider;

/**
 * The scene's own gestures, after the object and camera gestures: a double tap on the scene frames
 * the whole scene again.
 */
public class SceneInput extends GestureDetector implements Disposable {

    public SceneInput(final CameraFraming framing, final CameraProvider cameraProvider) {
        super(new GestureAdapter() {
            @Override
            public boolean tap(final float x, final float y, final int count, final int button) {
                // Single and triple taps return false, so the next input processor still gets
                // them.
                if (count != 2) return false;
                framing.frameBoundingBox(framing.getSceneBoundingBox());
                cameraProvider.camera.update();
                return true;
            }
        });
    }

    @Override
    public void dispose() {
        cancel();
    }
}
