/*
 * Forwards a failed model load to ConfiguratorModel.handleLoadError, passing the host, the
 * exception, Strings.ERROR_ON_MODEL, the ConfigurationSession and the item list held at
 * construction. Index 0 and index 1 take the same path; any other index throws
 * NullPointerException.
 */
package unnamed;

import com.talrerel.quadenix.core.model.enums.application.Strings;

import app.chooser.controller.ConfiguratorHost;
import app.configurator.model.ConfiguratorModel;
import app.project.state.ConfigurationSession;
import command.MaskSaver.ErrorCallback;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ModelErrorCallback implements ErrorCallback {
    /**
     * Typed Object and cast in onError: presenter to ConfiguratorModel, model to ConfiguratorHost,
     * listener to ConfigurationSession and items to List, so a wrong type shows up only when an
     * error arrives.
     */
    public final Object presenter;
    public final Object model;
    public final Object listener;
    public final Object items;
    public final int caseIndex;

    public ModelErrorCallback(final int caseIndex, final Object presenter, final Object model, final Object listener, final Object items) {
        this.caseIndex = caseIndex;
        this.presenter = presenter;
        this.model = model;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public final void onError(final Exception throwable) {
        switch (caseIndex) {
            case 0: {
                ConfiguratorModel configuratorModel = (ConfiguratorModel) this.presenter;
                ConfiguratorHost host = (ConfiguratorHost) this.model;
                // A null exception is rejected here, before handleLoadError is called.
                Intrinsics.checkNotNullParameter(throwable, "throwable");
                configuratorModel.handleLoadError(host, throwable, Strings.ERROR_ON_MODEL, (ConfigurationSession) this.listener, (List) this.items);
                break;
            }
            case 1: {
                ConfiguratorModel configuratorModel = (ConfiguratorModel) this.presenter;
                ConfiguratorHost host = (ConfiguratorHost) this.model;
                Intrinsics.checkNotNullParameter(throwable, "throwable");
                configuratorModel.handleLoadError(host, throwable, Strings.ERROR_ON_MODEL, (ConfigurationSession) this.listener, (List) this.items);

                break;
            }
            default:
                throw null;
        }
    }
}
