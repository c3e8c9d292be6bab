/*
 * The message carries the class's fully qualified name, naming the missing binding.
 */
package app.error;

/**
 * Thrown when something asks a registry for an object no provider has been bound for.
 */
public class ProviderException extends RuntimeException {

    public ProviderException(final Class<?> providerClass) {
        super("No provider bound for " + providerClass.getName());
    }
}
