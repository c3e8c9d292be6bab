package app.render.component;

import app.render.attribute.Attribute2;

/**
 * What a renderer is prepared with: the engine's asset access. The registry hands systems two of
 * them: this one, the pool shared by every object, and a {@link ComponentMeta}, the pool of
 * objects' own assets. Each acquire is matched by one release of the same attribute.
 */
public interface ComponentSpec {
    /** The loaded asset the attribute names, loading it on first use. */
    <T> T acquire(Attribute2 attribute);

    /** Gives back one use of the asset; it is unloaded once no use is left. */
    void release(Attribute2 attribute);
}
