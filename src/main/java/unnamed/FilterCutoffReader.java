/*
 * Function1 that reads one tuning value from app parameters for a given Context and returns it
 * widened from float to double. Six shared instances, each fixed to one index, map to the keys for
 * the translation and rotation filter beta, derivative cutoff and minimum cutoff. invoke switches
 * on that index, reads the float through AppParameters.INSTANCE.getFloat and returns the result
 * boxed as a Double. A null Context is rejected, and an index outside 0 to 5 throws
 * NullPointerException.
 */
package unnamed;

import android.content.Context;

import app.main.client.android.storage.DownloadStateStore;
import app.secure.prefs.AppParameters;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FilterCutoffReader extends Lambda implements Function1 {
    /**
     * Created once at class load; each field name matches the key read for its index, so the index
     * here must stay in step with the switch in invoke.
     */
    public static final FilterCutoffReader translationBetaFilter = new FilterCutoffReader(0);
    public static final FilterCutoffReader translationDcutoffFilter = new FilterCutoffReader(1);
    public static final FilterCutoffReader rotationMincutoffFilter = new FilterCutoffReader(2);
    public static final FilterCutoffReader rotationBetaFilter = new FilterCutoffReader(3);
    public static final FilterCutoffReader rotationDcutoffFilter = new FilterCutoffReader(4);
    /**
     * Index 5 holds the translation minimum cutoff, so the translation keys sit at 0, 1 and 5
     * rather than together.
     */
    public static final FilterCutoffReader translationMincutoffFilter = new FilterCutoffReader(5);

    @Override
    public final Object invoke(Object input) {
        switch(this.index) {

            case 0: {
                Context context = (Context) input;
                if (context != null) {
                    DownloadStateStore store = DownloadStateStore.INSTANCE;
                    // Widening float to double keeps the stored value exactly, so 0.1f comes back
                    // as 0.10000000149011612, not 0.1.
                    double value = (double)AppParameters.INSTANCE.getFloat(context, "TRANSLATION_FILTER_BETA");

                    return value;
                } else {
                    // Reached only for a null Context; the Kotlin check throws there, naming the
                    // parameter it.
                    Intrinsics.checkNotNullParameter(context, "it");
                    throw null;
                }
            }
            case 1: {
                Context context = (Context) input;
                if (context != null) {
                    DownloadStateStore store = DownloadStateStore.INSTANCE;

                    double value = (double)AppParameters.INSTANCE.getFloat(context, "TRANSLATION_FILTER_DCUTOFF");

                    return value;
                } else {
                    Intrinsics.checkNotNullParameter(context, "it");
                    throw null;
                }
            }
            case 2: {
                Context context = (Context) input;
                if (context != null) {
                    DownloadStateStore store = DownloadStateStore.INSTANCE;
                    double value = (double)AppParameters.INSTANCE.getFloat(context, "ROTATION_FILTER_MINCUTOFF");

                    return value;
                } else {
                    Intrinsics.checkNotNullParameter(context, "it");
                    throw null;
                }
            }
            case 3: {
                Context context = (Context) input;
                if (context != null) {
                    DownloadStateStore store = DownloadStateStore.INSTANCE;
                    double value = (double) AppParameters.INSTANCE.getFloat(context, "ROTATION_FILTER_BETA");

                    return value;
                } else {
                    Intrinsics.checkNotNullParameter(context, "it");
                    throw null;
                }
            }
            case 4: {
                Context context = (Context) input;
                if (context != null) {
                    DownloadStateStore store = DownloadStateStore.INSTANCE;
                    double value = (double)AppParameters.INSTANCE.getFloat(context, "ROTATION_FILTER_DCUTOFF");

                    return value;
                } else {
                    Intrinsics.checkNotNullParameter(context, "it");
                    throw null;
                }
            }
            case 5: {
                Context context = (Context) input;
                if (context != null) {
                    DownloadStateStore store = DownloadStateStore.INSTANCE;
                    double value = (double)AppParameters.INSTANCE.getFloat(context, "TRANSLATION_FILTER_MINCUTOFF");

                    return value;
                } else {
                    Intrinsics.checkNotNullParameter(context, "it");
                    throw null;
                }
            }
        }
        // Reached only when index is outside 0 to 5, since every case returns or throws.
        throw null;
    }

    public FilterCutoffReader(int index) {
        // Arity 1 for the Kotlin Lambda base, matching the single Context argument of invoke.
        super(1);
        this.index = index;
    }


    /**
     * Chooses which parameter key invoke reads; set only through the constructor.
     */
    public final int index;

}
