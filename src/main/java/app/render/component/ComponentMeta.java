package app.render.component;

import app.render.attribute.Attribute2;

/**
 * The pool of assets that belong to one object (its model, its own textures), beside the shared
 * {@link ComponentSpec}. Each acquire is matched by one release of the same attribute.
 */
public interface ComponentMeta {
    /** The loaded asset the attribute names, loading it on first use. */
    <T> T acquire(Attribute2 attribute);

    /** Gives back one use of the asset; it is unloaded once no use is left. */
    void release(Attribute2 attribute);
}
