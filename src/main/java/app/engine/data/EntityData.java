/*
 * Plain data holder pairing an owner with a growable array of anchor entries.
 */
package app.engine.data;

import com.badlogic.gdx.utils.Array;

public class EntityData {

    public ObjectList owner;
    public Array<AnchorData> components = new Array<>();
}
