package unnamed;

import app.chooser.controller.ConfiguratorHost;
import app.configurator.model.ConfiguratorModel;
import app.core.client.util.callbacks.async.errors.ErrorCallback;
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem;

import java.util.List;

/**
 * One callback class serves several error sites, selected by kind; both known kinds currently
 * forward to the same report method.
 */
public final class ThrowableForwarder implements ErrorCallback {
    public final int kind;
    public final long timestamp;
    public final Object controller;
    public final Object session;
    public final Object items;
    public final Object partChooserItem;

    @Override
    public final void onFailure(final Exception throwable) {
        // Kinds 0 and 1 behave identically; any other kind throws a NullPointerException via throw
        // null.
        switch (kind) {
            case 0:
                ConfiguratorModel.reportPartChooserError((ConfiguratorModel) controller, (ConfiguratorHost) session, throwable, timestamp, (List) items, (PartChooserItem) partChooserItem);
                break;
            case 1:
                ConfiguratorModel.reportPartChooserError((ConfiguratorModel) controller, (ConfiguratorHost) session, throwable, timestamp, (List) items, (PartChooserItem) partChooserItem);
                break;
            default:
                throw null;
        }
    }

    /**
     * Fields are stored untyped and cast only in onFailure, so a wrong object type fails there,
     * not here.
     */
    public ThrowableForwarder(int kind, long timestamp, Object controller, Object session, Object items, Object partChooserItem) {
        this.kind = kind;
        this.timestamp = timestamp;
        this.controller = controller;
        this.session = session;
        this.items = items;
        this.partChooserItem = partChooserItem;
    }
}
