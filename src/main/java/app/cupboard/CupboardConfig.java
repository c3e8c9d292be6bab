/*
 * Holds the inputs of one parametric cupboard: its niche size in mm, its door and shelf counts, an
 * id, and the files its doors and profiles are read from. Sizes, counts and files are fixed at
 * construction. position and defaults are final references to mutable objects that later code
 * fills in.
 */
package app.cupboard;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.io.File;

/**
 * What a parametric cupboard is built from: its niche size (mm), its number of doors and shelves,
 * the door structure and anchor files, and the profile files of its panels.
 */
public class CupboardConfig {

    public final float width;
    public final float height;
    public final float depth;
    /**
     * The width is shared among the doors; ComposedFurniture treats 0 as 1.
     */
    public final int doorCount;
    public final int shelfCount;
    /**
     * Becomes the furniture's id.
     */
    public final long id;
    /** The structure file each door is built from. */
    public final File structure;
    /** Profile files (back, front, shelf, side); their names say which is which (see PanelType). */
    public final Array<File> panels;
    /** The anchor file each door is attached with. */
    public final File anchors;

    /** Where the doors are placed, in the cupboard's space. */
    public final Vector3 position = new Vector3();
    /**
     * Passed to the door template; ComposedFurniture sets railName here when it is null.
     */
    public final Shades defaults = new Shades();

    public CupboardConfig(float width, float height, float depth, int doorCount, int shelfCount, long id,
                          File structure, Array<File> panels, File anchors) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.doorCount = doorCount;
        this.shelfCount = shelfCount;
        this.id = id;
        this.structure = structure;
        // The array is stored as passed, not copied.
        this.panels = panels;
        this.anchors = anchors;
    }
}
