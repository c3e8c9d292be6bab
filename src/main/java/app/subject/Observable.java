package app.subject;

/**
 * Source of values that observers subscribe to.
 */
public interface Observable<T> {

    /**
     * Adds the observer; disposing the returned handle removes it again.
     */
    Disposable subscribe(Observer<T> observer);
}
