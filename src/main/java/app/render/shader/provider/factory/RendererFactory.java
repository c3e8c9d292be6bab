/*
 * Builds a Renderer from a sequence of RendererWrapper instances and an Event of parameters.
 */
package app.render.shader.provider.factory;

import app.geom.matrix.Event;
import app.render.shader.Renderer;
import app.render.shader.wrapper.RendererWrapper;

public interface RendererFactory {
    Renderer createRenderer(Iterable<RendererWrapper> wrappers, Event parameters);
}
