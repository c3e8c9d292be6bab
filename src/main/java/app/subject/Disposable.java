package app.subject;

/**
 * A handle that ends a subscription or releases a subject.
 */
public interface Disposable {

    void dispose ();
}
