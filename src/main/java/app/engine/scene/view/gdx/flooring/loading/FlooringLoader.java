package app.engine.scene.view.gdx.flooring.loading;

/**
 * Loader of the floorings handed to the engine at creation; the engine keeps it for its flooring
 * listeners.
 */
public class FlooringLoader {
}
