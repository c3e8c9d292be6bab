/*
 * Stores one filter setting, chosen by kind, as a float preference through AppParameters. It then
 * calls syncStoreMode on the owning SettingsController. The six kinds cover the BETA, DCUTOFF and
 * MINCUTOFF keys of two filters: translation uses kinds 0, 1 and 5, and rotation uses kinds 3, 4
 * and 2. Each case checks the context for null, writes its key and notifies the controller, in
 * that order.
 */
package unnamed;

import android.content.Context;

import app.cart.controller.SettingsController;
import app.main.client.android.storage.DownloadStateStore;
import app.secure.prefs.AppParameters;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FilterSettingsSetter extends Lambda implements Function2 {
    /**
     * Maps to one preference key: 0 TRANSLATION_FILTER_BETA, 1 TRANSLATION_FILTER_DCUTOFF, 2
     * ROTATION_FILTER_MINCUTOFF, 3 ROTATION_FILTER_BETA, 4 ROTATION_FILTER_DCUTOFF, 5
     * TRANSLATION_FILTER_MINCUTOFF; other values throw.
     */
    public final int kind;
    /**
     * Must be a SettingsController, since every case casts it to call syncStoreMode.
     */
    public final Object owner;

    @Override
    public final Object invoke(Object context, Object value) {
        // Any Number is accepted and read as a double; for example, an Integer 3 becomes 3.0 and
        // is stored as 3.0f.
        invoke((Context) context, ((Number) value).doubleValue());
        return Unit.INSTANCE;
    }

    /**
     * The double is narrowed to float before storage, so digits beyond float precision are lost;
     * for example, 0.1 is stored as the nearest float, not the exact double.
     */
    public final void invoke(final Context context, double newValue) {
        switch (kind) {
            // Cases are listed from 5 down to 0, but only the kind value selects a branch, so
            // their order has no effect.
            case 5: {
                if (context == null) {
                    Intrinsics.checkNotNullParameter(context, "context");
                    throw null;
                }

                DownloadStateStore stateStore = DownloadStateStore.INSTANCE;
                // The key is written before syncStoreMode is called, so the controller is only
                // notified after setFloat has returned.
                AppParameters.INSTANCE.setFloat(context, "TRANSLATION_FILTER_MINCUTOFF", (float) newValue);
                ((SettingsController) owner).syncStoreMode();
                break;
            }
            case 4: {
                if (context == null) {
                    Intrinsics.checkNotNullParameter(context, "context");
                    throw null;
                }

                DownloadStateStore stateStore = DownloadStateStore.INSTANCE;
                AppParameters.INSTANCE.setFloat(context, "ROTATION_FILTER_DCUTOFF", (float) newValue);
                ((SettingsController) owner).syncStoreMode();
                break;
            }
            case 3: {
                if (context == null) {
                    Intrinsics.checkNotNullParameter(context, "context");
                    throw null;
                }

                DownloadStateStore stateStore = DownloadStateStore.INSTANCE;
                AppParameters.INSTANCE.setFloat(context, "ROTATION_FILTER_BETA", (float) newValue);
                ((SettingsController) owner).syncStoreMode();
                break;
            }
            case 2: {
                if (context == null) {
                    Intrinsics.checkNotNullParameter(context, "context");
                    throw null;
                }

                DownloadStateStore stateStore = DownloadStateStore.INSTANCE;
                AppParameters.INSTANCE.setFloat(context, "ROTATION_FILTER_MINCUTOFF", (float) newValue);
                ((SettingsController) owner).syncStoreMode();
                break;
            }
            case 1: {
                if (context == null) {
                    Intrinsics.checkNotNullParameter(context, "context");
                    throw null;
                }

                DownloadStateStore stateStore = DownloadStateStore.INSTANCE;
                AppParameters.INSTANCE.setFloat(context, "TRANSLATION_FILTER_DCUTOFF", (float) newValue);
                ((SettingsController) owner).syncStoreMode();
                break;
            }
            case 0: {
                if (context == null) {
                    Intrinsics.checkNotNullParameter(context, "context");
                    throw null;
                }

                DownloadStateStore stateStore = DownloadStateStore.INSTANCE;
                AppParameters.INSTANCE.setFloat(context, "TRANSLATION_FILTER_BETA", (float) newValue);
                ((SettingsController) owner).syncStoreMode();
                break;
            }
            default:
                throw null;
        }
    }

    public FilterSettingsSetter(final int kind, final Object owner) {
        super(2);
        this.kind = kind;
        this.owner = owner;
    }
}
