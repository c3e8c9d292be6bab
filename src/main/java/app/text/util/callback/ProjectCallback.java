/*
 * A single-method callback that receives one value of type T.
 */
package app.text.util.callback;

/**
 * Callback handed one value: a result, an error, or a chunk of a list being processed.
 */
public interface ProjectCallback<T> {

    void call(T value);
}
