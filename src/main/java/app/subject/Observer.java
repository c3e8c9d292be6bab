package app.subject;

/**
 * Receives the values a subject emits, and its completion.
 */
public interface Observer<T> {

    void onNext (T value);

    void onComplete ();
}
