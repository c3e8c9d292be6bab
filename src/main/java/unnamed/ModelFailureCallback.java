package unnamed;

import app.main.studio.engine.runtime.modules.configurator.ConfiguratorHost;
import app.main.studio.engine.runtime.modules.configurator.model.ConfiguratorModel;
import app.main.studio.util.common.async.callbacks.ErrorCallback;

import kotlin.jvm.internal.Intrinsics;

/**
 * Passes the exception to ConfiguratorModel.handleFailure with the held ConfiguratorModel and
 * ConfiguratorHost. Cases 0 and 1 make the same call.
 */
public final class ModelFailureCallback implements ErrorCallback {
    public final Object presenter;
    public final Object model;
    public final int caseIndex;

    public ModelFailureCallback(final int caseIndex, final Object presenter, final Object model) {
        this.caseIndex = caseIndex;
        this.presenter = presenter;
        this.model = model;
    }

    @Override
    public final void onError(final Exception e) {
        switch (caseIndex) {
            case 0:
                Intrinsics.b(e, "e");
                ConfiguratorModel.handleFailure((ConfiguratorModel) this.presenter, (ConfiguratorHost) this.model, e);
                break;
            case 1:
                Intrinsics.b(e, "e");
                ConfiguratorModel.handleFailure((ConfiguratorModel) this.presenter, (ConfiguratorHost) this.model, e);
                break;
            default:
                // Any other caseIndex throws NullPointerException once an error arrives.
                throw null;
        }
    }
}
