/*
 * Wraps another Renderer and passes program and material lookups through to it. Subclasses must
 * supply render and apply, and setTransform forwards to apply.
 */
package app.render.shader.wrapper;

import app.geom.matrix.Event;
import app.render.attribute.Attribute2;
import app.render.shader.Renderer;

public abstract class RendererWrapper implements Renderer{
    public final Renderer delegate;

    public RendererWrapper(Renderer delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns the delegate's program rather than this wrapper, so the call passes down a chain of
     * wrappers.
     */
    @Override
    public RendererWrapper getProgram() {
        return delegate.getProgram();
    }

    @Override
    public Attribute2 getMaterial() {
        return delegate.getMaterial();
    }

    public abstract void apply(Event information);

    /** What the scene tools call placing a model with a transform. */
    public void setTransform(Event transform) { apply(transform); }
}
