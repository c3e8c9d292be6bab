/*
 * A non-selectable child object that turns a DimensionGroup's measured box into three label
 * strings. refresh reads the group's object bounding box, converts its size from millimetres into
 * the group's unit, and formats width, height and depth. The fields hold only the last result, so
 * refresh must run again after the group's parts change.
 */
package app.scene.dimension;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D;

import collision.obb.OrientedBoundingBox;

/**
 * The labels of a dimension group: the width, height and depth of the group's parts, in the unit of
 * its model, as they are shown.
 */
public class DimensionPart extends SimpleObj {

    public final DimensionGroup group;

    /**
     * Width (x), height (y) and depth (z) of the group's parts, in the model's unit.
     */
    public final Vector3 dimensions = new Vector3();

    /**
     * The three dimensions as shown, width first.
     */
    public final String[] texts = new String[3];

    public DimensionPart(final DimensionGroup group) {
        super(group);
        this.group = group;
        setSelectable(false);
    }

    /**
     * Measures the group's parts; an empty group shows no dimensions.
     */
    public void refresh() {
        final OrientedBoundingBox box = group.getObjectBoundingBox();
        if (!box.isValid()) {
            dimensions.setZero();
            // An invalid box clears both the sizes and the texts, so no earlier measure is left
            // behind.
            texts[0] = texts[1] = texts[2] = null;
            return;
        }
        // conversionToMm is millimetres per unit, so dividing by it turns 254 mm into 10 when it
        // is 25.4.
        final Model3D.DimensionUnit unit = group.options.unit;
        // The scene is in millimetres; the labels are in the model's unit.
        dimensions.set(box.dimensions).scl(1f / unit.conversionToMm);
        texts[0] = format(dimensions.x, unit);
        texts[1] = format(dimensions.y, unit);
        texts[2] = format(dimensions.z, unit);
    }

    private static String format(final float value, final Model3D.DimensionUnit unit) {
        // Imperial values get one decimal and inches; every other unit is rounded to a whole
        // number and shown as mm, so 599.6 gives 600 mm. The ROOT locale keeps the decimal
        // separator a dot.
        return unit == Model3D.DimensionUnit.IMPERIAL
            ? String.format(java.util.Locale.ROOT, "%.1f in", value)
            : String.format(java.util.Locale.ROOT, "%d mm", Math.round(value));
    }
}
