package app.subject;

/**
 * A source of values; subscribing goes through the subject that implements it.
 */
public interface Observable<T> {
}
