/*
 * Wraps a libGDX Array of type names, starting as an empty array so items can be read at once.
 */
package app.engine.data;

import com.badlogic.gdx.utils.Array;

/**
 * A named list of object types read from a model's data file, e.g. the accessory types an anchor
 * takes, or the one male anchor an accessory plugs in with.
 */
public class ObjectList {

    public Array<String> items = new Array<>();
}
