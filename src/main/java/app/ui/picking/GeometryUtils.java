/*
 * Static helpers for picking geometry: float tolerance tests, vector and quaternion validity
 * checks, min and max over values, projection of a point onto a line or segment, and rounding or
 * grid snapping of vectors. The projection helpers work on copies and leave their inputs
 * unchanged. absolute, roundToDecimals and snapToGrid overwrite the vector they are given.
 * screenBounds is sized from CursorUtils' screen size when the class is first initialized.
 */
package app.ui.picking;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import render.pbr.shaders.CursorUtils;

public final class GeometryUtils {

    /**
     * A single shared instance that any caller can overwrite, so its contents are not kept between
     * calls.
     */
    public static final Vector3 scratchVector = new Vector3();
    /**
     * Rectangle representing the visible bounds of the screen.
     */
    public static Rectangle screenBounds = new Rectangle(0f, 0f, CursorUtils.getScreenSize().getWidth(), CursorUtils.getScreenSize().getHeight());

    /**
     * Changes the vector in place: (-1, 2, -3) becomes (1, 2, 3).
     */
    public static void absolute(final Vector3 vector) {
        vector.set(
            Math.abs(vector.x),
            Math.abs(vector.y),
            Math.abs(vector.z)
        );
    }

    /**
     * Compares with ==, not equals, so an equal but distinct object is not found; a null o matches
     * a null element.
     */
    public static boolean containsIdentity(final Object[] array, final Object o) {
        for (final Object cursor : array) {
            if ( o == cursor ) { return true; }
        }
        return false;
    }

    public static boolean containsAny(
        final ArrayList<String> superset, final List<String> subset, final boolean ignoreCase
    ) {
        // An empty subset gives false even when the superset is empty.
        if ( subset.isEmpty() ) { return false; }
        // The ignoreCase branch compares each subset string with each superset string, ignoring
        // letter case.
        if ( ignoreCase ) {
            for (final String subString : subset) {
                for (final String superString : superset) {
                    if ( subString.equalsIgnoreCase(superString) ) { return true; }
                }
            }
        } else {
            // ArrayList.contains uses equals, so this branch is case-sensitive.
            for (final String targetString : subset) {
                if ( superset.contains(targetString) ) { return true; }
            }
        }
        return false;
    }

    /**
     * The test is strict: a difference of exactly epsilon gives false, and any NaN gives false.
     */
    public static boolean nearlyEqual(final float a, final float b, final float epsilon) {
        return Math.abs(a - b) < epsilon;
    }

    /**
     * True when max is at most value plus tolerance: max 5, value 4.9, tolerance 0.2 gives 5 <=
     * 5.1, true. Float.compare orders NaN above everything and -0.0 below 0.0.
     */
    public static boolean isAtMost(final float max, final float value, final float tolerance) {
        return Float.compare(max, value + tolerance) <= 0;
    }

    /**
     * True when min is at least value minus tolerance: min 5, value 5.1, tolerance 0.2 gives 5 >=
     * 4.9, true.
     */
    public static boolean isAtLeast(final float min, final float value, final float tolerance) {
        return Float.compare(min, value - tolerance) >= 0;
    }

    /**
     * A null vector gives false instead of throwing.
     */
    public static boolean hasPositiveComponent(final Vector3 vector) {
        return vector != null && (vector.x > 0 || vector.y > 0 || vector.z > 0);
    }

    /**
     * Exact comparison, so -0.0 counts as zero and 0.0001 does not; a null vector gives false.
     */
    public static boolean hasZeroComponent(final Vector3 vector) {
        return vector != null && (vector.x == 0 || vector.y == 0 || vector.z == 0);
    }

    /**
     * Unlike the two checks above, a null vector throws.
     */
    public static boolean isNearZero(final Vector3 vector, final float epsilon) {
        return nearlyEqual(vector.x, 0f, epsilon) &&
            nearlyEqual(vector.y, 0f, epsilon) &&
            nearlyEqual(vector.z, 0f, epsilon);
    }

    /**
     * Rejects the all-zero quaternion and any infinite or NaN component; it does not check that
     * the length is one.
     */
    public static boolean isValidQuaternion(final Quaternion rotation) {
        return !(rotation.x == 0f && rotation.y == 0f && rotation.z == 0f && rotation.w == 0f) &&
            !Float.isInfinite(rotation.x) && !Float.isNaN(rotation.x) &&
            !Float.isInfinite(rotation.y) && !Float.isNaN(rotation.y) &&
            !Float.isInfinite(rotation.z) && !Float.isNaN(rotation.z) &&
            !Float.isInfinite(rotation.w) && !Float.isNaN(rotation.w);
    }

    public static boolean isFiniteVector(final Vector3 vector) {
        return !Float.isNaN(vector.x) && !Float.isInfinite(vector.x) &&
            !Float.isNaN(vector.y) && !Float.isInfinite(vector.y) &&
            !Float.isNaN(vector.z) && !Float.isInfinite(vector.z);
    }

    /**
     * With no values the result is negative infinity; Math.max makes the result NaN if any value
     * is NaN.
     */
    public static float max(final float... values) {
        float result = Float.NEGATIVE_INFINITY;
        for (final float value : values) {
            result = Math.max(result, value);
        }
        return result;
    }

    public static int maxInt(final Set<Integer> values) {
        // Starting at 0 means an empty set or a set of only negatives returns 0; a null element
        // throws when unboxed.
        int result = 0;
        for (final Integer value : values) {
            if ( value > result ) { result = value; }
        }
        return result;
    }

    public static float min(final float... values) {
        // With no values the result is positive infinity.
        float result = Float.POSITIVE_INFINITY;
        for (final float value : values) {
            result = Math.min(result, value);
        }
        return result;
    }

    /**
     * Projects {@code lineEnd} onto the line through {@code lineStart} and {@code point}.
     */
    public static Vector3 projectOntoLine(final Vector3 point, final Vector3 lineStart, final Vector3 lineEnd) {
        // Unit direction from lineStart toward point; if point equals lineStart, libGDX's nor
        // leaves the zero vector, so the result is lineStart.
        final Vector3 lineDirection = point.cpy().sub(lineStart).nor();
        // Signed distance of lineEnd along that direction: point (2,0,0), lineStart at the origin
        // and lineEnd (1,1,0) give 1, so the result is (1,0,0).
        final float dotProduct = lineEnd.cpy().sub(lineStart).dot(lineDirection);
        // scl changes lineDirection, which is a copy; the returned vector is new.
        return lineStart.cpy().add(lineDirection.scl(dotProduct));
    }

    /**
     * Projects {@code end} onto the segment from {@code start} to {@code point}.
     * If the projection falls outside the segment, the nearer end of the
     * segment is returned.
     *
     * @param point segment end
     * @param start segment start
     * @param end point to project
     * @return projected point
     */
    public static Vector3 clampProjectionToSegment(final Vector3 point, final Vector3 start, final Vector3 end) {
        final Vector3 lineDirection = point.cpy().sub(start).nor();
        final float dotProduct = end.cpy().sub(start).dot(lineDirection);
        // A projection at or behind start returns the start object itself, not a copy, so changing
        // the result changes the caller's vector.
        if ( dotProduct <= 0f ) {
            return start;
        }
        // Past the far end, point itself is returned: start at the origin, point (4,0,0) and end
        // (5,1,0) give dot 5 >= length 4.
        if ( dotProduct >= point.cpy().sub(start).len() ) {
            return point;
        }
        return start.cpy().add(lineDirection.scl(dotProduct));
    }

    public static Vector3 roundToDecimals(final Vector3 vector3, final int decimals) {
        // The argument is used as the multiplier itself: 100 turns 1.234 into 123.4, rounds it to
        // 123 and divides to 1.23, while 0 makes every component NaN.
        final float multiplier = (float) decimals;
        return vector3.set(
            Math.round(vector3.x * multiplier) / multiplier,
            Math.round(vector3.y * multiplier) / multiplier,
            Math.round(vector3.z * multiplier) / multiplier
        );
    }

    public static Vector3 snapToGrid(final Vector3 vector3, final int step) {
        // Snaps each component to the nearest multiple of step, in place: 7.4 with step 5 gives
        // 1.48, rounds to 1, and becomes 5.
        final float _step = (float) step;
        return vector3.set(
            Math.round(vector3.x / _step) * _step,
            Math.round(vector3.y / _step) * _step,
            Math.round(vector3.z / _step) * _step
        );
    }


}
