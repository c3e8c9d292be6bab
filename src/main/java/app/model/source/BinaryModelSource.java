/*
 * A generic holder of one final value fixed at construction; T is unbounded, so the class puts no
 * constraint on the asset type.
 */
package app.model.source;

/**
 * Where an I3DB (binary) model comes from, with what its loading hands on to the loaded asset.
 *
 * @param <T> the type of asset the model is loaded as
 */
public class BinaryModelSource<T> {
    /** Handed on to the loaded asset; may be null. */
    public final T target;

    public BinaryModelSource(T target) {
        this.target = target;
    }
}
