/*
 * Final pair of the scene's RenderContext2 and SceneWorld handed to controllers; SceneInput, for
 * one, updates camera after reframing the scene.
 */
package app.engine.scene.view.gdx.engine;

import app.engine.scene.view.gdx.world.impl.SceneWorld;
import app.graphics.batch.RenderContext2;

/**
 * What the engine's controllers look through: the camera of the scene, which projects points and
 * casts pick rays, and the world it renders.
 */
public class CameraProvider {

    public final RenderContext2 camera;
    public final SceneWorld world;

    public CameraProvider(final RenderContext2 camera, final SceneWorld world) {
        this.camera = camera;
        this.world = world;
    }
}
