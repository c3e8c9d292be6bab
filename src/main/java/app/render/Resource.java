/*
 * Adds to libGDX's Disposable one getter for the Attribute2 a resource is tagged with.
 */
package app.render;

import app.render.attribute.Attribute2;
import com.badlogic.gdx.utils.Disposable;

/**
 * Something the engine draws with, tagged by the material attribute it belongs to, and released
 * with {@link #dispose()}.
 */
public interface Resource extends Disposable {
    Attribute2 getMaterial();
}
