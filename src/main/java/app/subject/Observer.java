/*
 * There is no error callback: observers get only values and completion.
 */
package app.subject;

/**
 * Receives the values a subject emits, then one onComplete when the subject ends.
 */
public interface Observer<T> {

    void onNext(T value);

    void onComplete();
}
