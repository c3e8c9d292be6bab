/*
 * A one-argument Kotlin function applied to a FragmentTransaction that adds the held fragment to
 * one of two home containers. Kind 0 adds a CatalogFragment to the primary container, and kind 1
 * adds a BaseFragment to the secondary one. It only stages the add on the transaction; the caller
 * that supplied the transaction must commit it.
 */
package unnamed;

import androidx.fragment.app.FragmentTransaction;

import com.talrerel.quadenix.android.activities.fragments.BaseFragment;
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment;
import com.talrerel.quadenix.android.optimumvariance.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class FragmentAdder extends Lambda implements Function1 {
    public final int kind;
    /**
     * Its type must match the kind: a CatalogFragment for 0 and a BaseFragment for 1; a mismatch
     * fails the cast when invoked, not when constructed.
     */
    public final Object fragment;

    @Override
    public final Object invoke(Object transaction) {
        // The generic entry point casts its argument, so anything other than a FragmentTransaction
        // fails here; the result is always Unit.
        this.invoke((FragmentTransaction) transaction);
        return Unit.INSTANCE;
    }

    public final void invoke(final FragmentTransaction receiver) {
        switch (kind) {
            case 0:
                if (receiver == null) {
                    Intrinsics.checkNotNullParameter(receiver, "$receiver");
                    throw null;
                }

                receiver.add(R.id.fragment_home_primary_container, (CatalogFragment) fragment);
                break;
            case 1:
                if (receiver == null) {
                    Intrinsics.checkNotNullParameter(receiver, "$receiver");
                    throw null;
                }

                receiver.add(R.id.fragment_home_secondary_container, (BaseFragment) fragment);
                break;
            default:
                throw null;
        }
    }

    public FragmentAdder(final int kind, final Object fragment) {
        super(1);
        this.kind = kind;
        this.fragment = fragment;
    }
}
