/*
 * One method, dispose, serves subjects and subscription handles alike.
 */
package app.subject;

/**
 * Something that can be released once: a subject, or the handle of a subscription.
 */
public interface Disposable {

    void dispose();
}
