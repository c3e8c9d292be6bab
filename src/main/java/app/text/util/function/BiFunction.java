/*
 * A single-method interface that maps an A and a B to an R.
 */
package app.text.util.function;

/**
 * A function of two arguments.
 */
public interface BiFunction<A, B, R> {

    R apply(A first, B second);
}
