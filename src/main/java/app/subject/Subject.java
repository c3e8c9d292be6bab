/*
 * Overrides BaseSubject's onSubscribe with an empty body; all emitting and observer bookkeeping
 * comes from BaseSubject.
 */
package app.subject;

/**
 * Plain subject: passes each emitted value to the observers subscribed at that time, with no
 * replay for later subscribers.
 */
public class Subject<T> extends BaseSubject<T> {

    @Override
    public void onSubscribe(final Observer<T> observer) {
        // Nothing is held, so a new observer only sees later values.
    }
}
