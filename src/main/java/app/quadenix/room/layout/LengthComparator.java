/*
 * Orders OrientedBoundingBox objects longest first by the len() of their dimensions; any other
 * element type fails the casts with ClassCastException.
 */
package app.quadenix.room.layout;

import collision.obb.OrientedBoundingBox;

import java.util.Comparator;

public class LengthComparator implements Comparator {
    public LengthComparator(RoomController roomController) {}

    @Override
    public int compare(Object o, Object o1) {
        OrientedBoundingBox obb1 = (OrientedBoundingBox) o;
        OrientedBoundingBox obb2 = (OrientedBoundingBox) o1;
        // Lengths 5 and 3 give -1, so 5 sorts ahead.
        return (obb1.dimensions.len() > obb2.dimensions.len()) ? -1 :
            (obb1.dimensions.len() < obb2.dimensions.len()) ? 1 : 0;
    }
}
