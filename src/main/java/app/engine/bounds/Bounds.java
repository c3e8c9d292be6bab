/*
 * A single-method interface; each implementer decides what copy duplicates.
 */
package app.engine.bounds;

/**
 * Bounds of something in the scene (a model, a physics body) that can be copied so that a caller
 * can work on them without changing the owner's.
 */
public interface Bounds {

    Bounds copy();
}
