/*
 * A no-argument Kotlin function that returns the captured owner cast to PropertyDescriptor. Kinds
 * 0 and 1 give the same result, and any other kind throws. The cast runs on each invoke, so an
 * owner of the wrong type fails only when the function is called.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ResultGetter extends Lambda implements Function0 {
    public final int kind;
    public final Object owner;

    @Override
    public final kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor invoke() {
        switch (kind) {
            case 0:
                return (kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor) owner;
            case 1:
                return (kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor) owner;
            default:
                throw null;
        }
    }

    public ResultGetter(final int kind, final Object owner) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }
}
