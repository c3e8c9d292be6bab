/*
 * Hands a failure to ConfiguratorModel.handleFailure with the stored ConfiguratorHost and
 * Strings.ERROR_ON_MODEL. Indices 0 and 1 behave the same, and any other index throws
 * NullPointerException.
 */
package unnamed;

import app.chooser.controller.ConfiguratorHost;
import app.configurator.model.ConfiguratorModel;
import com.talrerel.quadenix.core.model.enums.application.Strings;
import command.MaskSaver.ErrorCallback;

import kotlin.jvm.internal.Intrinsics;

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
                // A null exception is rejected before the model is called, so handleFailure never
                // receives null from this callback.
                Intrinsics.checkNotNullParameter(e, "e");
                ((ConfiguratorModel) this.presenter).handleFailure((ConfiguratorHost) this.model, e, Strings.ERROR_ON_MODEL);
                break;
            case 1:
                Intrinsics.checkNotNullParameter(e, "e");
                ((ConfiguratorModel) this.presenter).handleFailure((ConfiguratorHost) this.model, e, Strings.ERROR_ON_MODEL);
                break;
            default:
                throw null;
        }
    }
}
