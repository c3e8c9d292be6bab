/*
 * Node data of an anchor; takesAny matches an accessory's requested types against the anchor's own
 * list by string equality.
 */
package app.engine.data;

import com.badlogic.gdx.math.Vector3;

import app.engine.model.NodeData;

/**
 * An anchor of a model, where an accessory can be attached: its transform, the accessory types it
 * takes and, for mirrored anchors, the normal of the mirror plane.
 */
public class AnchorData extends NodeData {

    public ObjectList accessoryTypes = new ObjectList();

    /**
     * Normal of the plane accessories are mirrored across; null when they are not mirrored.
     */
    public Vector3 reflectionNormal;

    /** Whether the anchor takes one of {@code types}; null or empty types take any anchor. */
    public boolean takesAny(final ObjectList types) {
        if (types == null || types.items.isEmpty()) return true;
        for (final String type : types.items) {
            // contains with identity false compares with equals, so equal strings from different
            // parses match; the first shared type returns true.
            if (accessoryTypes.items.contains(type, false)) return true;
        }
        return false;
    }
}
