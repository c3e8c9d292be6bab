/*
 * Wraps one RendererFactory as a registry provider whose create hands back that same stored
 * instance on every call.
 */
package app.model.builders;

import app.render.shader.provider.ProviderRegistry;
import app.render.shader.provider.factory.RendererFactory;

public final class ProviderHolder implements ProviderRegistry.Provider {

    public final RendererFactory value;

    public ProviderHolder(RendererFactory provider) {
        this.value = provider;
    }

    @Override
    public final Object create() {
        return this.value;
    }
}
