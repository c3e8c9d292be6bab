/*
 * Plain holder for a door structure's name and its parts' material names; names starts empty, not
 * null.
 */
package app.render.io.structure;

import com.badlogic.gdx.utils.Array;

/**
 * A door structure file: the structure's name (one of CupboardDoor's structures) and the material
 * names of its parts, the rails among them.
 */
public class StructureFile {
    public String name;
    public Array<String> names = new Array<>();
}
