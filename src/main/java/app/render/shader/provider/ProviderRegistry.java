/*
 * Keeps one Provider for each listed class in providers. An instance initializer fills the map,
 * and it runs whenever a subclass instance is built.
 */
package app.render.shader.provider;

import app.error.ProviderException;
import app.render.shader.provider.factory.RendererFactory;

import java.util.HashMap;

public abstract class ProviderRegistry {
    public static final Class[] providerClasses = new Class[]{
        RendererFactory.class
    };

    public final HashMap<Class, Provider> providers;

    {
        providers = new HashMap<Class, Provider>(providerClasses.length);
        // Every provider starts unbound and fails when asked to create
        for (Class providerClass : providerClasses) {
            // Each placeholder throws a ProviderException naming its class, so create fails until
            // that map entry is replaced.
            providers.put(providerClass, new Provider() {
                @Override
                public Object create(){
                    throw new ProviderException(providerClass);
                }
            });
        }
    }

    public interface Provider<T>{
        T create();
    }
}
