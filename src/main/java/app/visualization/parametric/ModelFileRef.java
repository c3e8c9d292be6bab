/*
 * Holds a parametric model's settings as public mutable fields. The numbers start at zero and
 * panels starts as an empty array, so any value left unset reads as zero or no panels.
 */
package app.visualization.parametric;

import com.badlogic.gdx.utils.Array;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import java.io.File;

/**
 * A parametric model (a cupboard set up from the niche dimensions and item counts) to load in the
 * scene: its size, its number of doors and shelves, and the files of the panels it is built from.
 *
 * @param <T> how the model's files are given
 */
public class ModelFileRef<T> extends Model3D<T> {

    /**
     * No range is enforced on the dimensions here.
     */
    public float width;
    public float height;
    public float depth;
    public int doorCount;
    public int shelfCount;

    /**
     * Files of the panels (back, sides, shelves) the cupboard is built from.
     */
    public Array<File> panels = new Array<>();
}
