/*
 * Holds a cupboard's outer size and side profile mesh, and parses axis offsets from profile file
 * names. fromFileName scans a name with a case-insensitive pattern and sets one component per
 * match. CupboardException is the unchecked error that cupboard building throws.
 */
package app.cupboard;

import app.geom.vector3.Vector32;
import engine.collections.InnerArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The outer size of a cupboard (in mm) and the profile of its sides, from which the carcass places
 * its backdrop; also reads the offsets that profile files carry in their names.
 */
public class Dimensions {

    /**
     * An offset in a file name: an axis letter and a number, between underscores or before the
     * extension, e.g. "back_x12_y-5.prf" gives (12, -5, 0).
     */
    private static final Pattern OFFSET = Pattern.compile("(?i)(?:^|_)([xyz])(-?\\d+(?:\\.\\d+)?)(?=_|\\.[a-z]|$)");

    public final float width;
    public final float height;
    public final float depth;
    /** The side profile of the cupboard, centred; its x extent is the thickness of the front. */
    public final InnerArray<Vector32> mesh;

    public Dimensions(float width, float height, float depth, InnerArray<Vector32> mesh) {
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.mesh = mesh;
    }

    /** The offset a profile's file name gives; axes it does not name stay at 0. */
    public static Vector32 fromFileName(String fileName) {
        // Starts at zero, so the axes the name leaves out stay 0.
        final Vector32 offset = new Vector32(0f);
        final Matcher matcher = OFFSET.matcher(fileName);
        // Matches are applied in order, so a repeated axis keeps its last value: back_x1_x2.prf
        // gives x = 2.
        while (matcher.find()) {
            // The pattern admits only an optional minus, digits and an optional decimal part, so
            // parseFloat gets a well-formed number: y-5.5 gives -5.5.
            final float value = Float.parseFloat(matcher.group(2));
            // The pattern is case-insensitive, so X and x both arrive here and are lowercased.
            switch (Character.toLowerCase(matcher.group(1).charAt(0))) {
                case 'x': offset.x = value; break;
                case 'y': offset.y = value; break;
                // Only z reaches the default branch, since the pattern allows no other letter.
                default: offset.z = value;
            }
        }
        return offset;
    }

    /** Thrown when the files a cupboard or its doors are built from are missing or malformed. */
    public static class CupboardException extends RuntimeException {
        /**
         * Unchecked, so the constructors that throw it need not declare it.
         */
        public CupboardException(String message) {
            super(message);
        }
    }
}
