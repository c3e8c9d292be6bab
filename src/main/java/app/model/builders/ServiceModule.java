/*
 * Fills a provider registry with one ModelRendererFactory, wrapped in a ProviderHolder and put
 * into the inherited providers map under the RendererFactory class key.
 */
package app.model.builders;

import app.model.builders.factory.ModelRendererFactory;
import app.render.shader.provider.ProviderRegistry;
import app.render.shader.provider.factory.RendererFactory;

public class ServiceModule extends ProviderRegistry {
    public ServiceModule() {
        final ModelRendererFactory servicesProvider = new ModelRendererFactory();

        ProviderHolder providerHolder = new ProviderHolder(servicesProvider);
        this.providers.put(RendererFactory.class, providerHolder);

    }
}
