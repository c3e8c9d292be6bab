/*
 * Pairs the scene camera with one lighting environment; the getters read the camera's fields live,
 * so after a resize changes its viewport they report the new size without the world being rebuilt.
 */
package app.engine.scene.view.gdx.world.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;

/**
 * The world the scene is rendered in: the viewport of its camera and the lights of its
 * environment, which the AR panels share.
 */
public class SceneWorld {

    public final PerspectiveCamera camera;
    /**
     * Made once per world and never replaced, so every panel holding it sees lights set on it
     * later.
     */
    public final Environment environment = new Environment();

    public SceneWorld(final PerspectiveCamera camera) {
        this.camera = camera;
        // A white ambient light so models show their own colours until the scene sets its lights.
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, Color.WHITE));
    }

    public float getFieldOfView() {
        return camera.fieldOfView;
    }

    public float getWidth() {
        return camera.viewportWidth;
    }

    public float getHeight() {
        return camera.viewportHeight;
    }
}
