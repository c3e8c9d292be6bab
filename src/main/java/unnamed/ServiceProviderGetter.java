/*
 * A no-argument Kotlin function that reads from the store of a CatalogTask's injected
 * repositories: kind 0 returns getAll and kind 1 returns getFiltered. The store is looked up again
 * on each invoke rather than captured once, and any other kind falls through to the throw.
 */
package unnamed;

import app.core.client.domain.tasks.catalog.CatalogTask;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ServiceProviderGetter extends Lambda implements Function0 {
    public final int kind;
    public final Object owner;

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return ((CatalogTask) owner).injector.repositories.getStore().getAll();
            case 1:
                return ((CatalogTask) owner).injector.repositories.getStore().getFiltered();
        }
        throw null;
    }

    public ServiceProviderGetter(final int kind, final Object owner) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }
}
