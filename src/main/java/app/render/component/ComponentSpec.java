package app.render.component;

/**
 * What a renderer is prepared with: the engine's asset access.
 */
public interface ComponentSpec {
}
