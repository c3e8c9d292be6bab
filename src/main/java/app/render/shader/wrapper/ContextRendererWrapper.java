/*
 * Adds a public body field to the renderer wrapper, left null by this constructor for the subclass
 * to fill.
 */
package app.render.shader.wrapper;

import app.render.shader.Renderer;

/**
 * A renderer wrapper that also carries the body of what it draws ({@link #context}), which the
 * engine's physics asks for bounds and ray tests.
 */
public abstract class ContextRendererWrapper extends RendererWrapper {
    /** The body; set by the subclass once it can build it from what it draws. */
    public RenderContext2 context;

    public ContextRendererWrapper(final Renderer delegate) {
        // ModelComponent, for one, assigns context last in its own constructor.
        super(delegate);
    }
}
