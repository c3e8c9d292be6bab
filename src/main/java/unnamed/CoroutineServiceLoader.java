/*
 * Each method returns an iterator over exactly one newly built service object, the Android
 * exception pre-handler or the Android main dispatcher factory. Any Throwable raised while
 * building it is rethrown as a ServiceConfigurationError with the cause's message and the cause
 * attached, the same error type a ServiceLoader lookup raises.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

// Supplies the coroutine service implementations directly instead of looking them up.
public final class CoroutineServiceLoader {

    /**
     * Each call builds a new AndroidExceptionPreHandler, so two callers never receive the same
     * instance.
     */
    public static Iterator exceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }

    public static Iterator dispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
}
