/*
 * An unchecked exception whose message names the rejecting class and the expected type by their
 * simple names, for example "SceneRenderer expects a String".
 */
package app.graphics;

/**
 * Thrown when a renderer is handed an object of a type it cannot draw or use.
 */
public class TypeMismatchException extends RuntimeException {

    public TypeMismatchException(final Class<?> where, final Class<?> expected) {
        super(where.getSimpleName() + " expects a " + expected.getSimpleName());
    }
}
