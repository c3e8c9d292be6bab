/*
 * Holds a cupboard's shade settings: two fixed backdrop materials shared by every cupboard, and
 * mutable door defaults for each cupboard.
 */
package app.cupboard;

import app.render.attribute.AssetDescriptor2;

/**
 * The shades of a cupboard: the fixed ones of its backdrop (niche walls and floor) and the
 * defaults its doors take, which the door profiles fill in as they load.
 */
public class Shades {

    /**
     * Static, so every cupboard's niche uses this same descriptor; FLOOR below does the same for
     * the floor.
     */
    public static final AssetDescriptor2 NICHE = AssetDescriptor2.create("3d/profiles/materials/niche.jpg", null, true);
    public static final AssetDescriptor2 FLOOR = AssetDescriptor2.create("3d/profiles/materials/floor.jpg", null, true);

    /** Material of the door's back profile, as its file names it. */
    public String materialName;
    /** Material of the rails of a door whose structure names none: the back profile's unless set. */
    public String railName;
    /** Shade every new door gets; none when null. */
    public AssetDescriptor2 shade;
}
