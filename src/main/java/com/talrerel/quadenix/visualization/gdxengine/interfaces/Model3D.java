/*
 * A plain holder the scene loaders fill and read through public fields with defaults: kind model,
 * floor orientation, metric units, visible and movable. The kind decides which of objectId, query
 * and attributeNames matter. The full constructor sets only the identity, file and shading fields;
 * everything else keeps its default. Placement and Transform share Pose, which copies the given
 * vectors into its own instances, and getPosition likewise hands out a copy.
 */
package com.talrerel.quadenix.visualization.gdxengine.interfaces;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.poi.controller.UiSettings;
import app.ui.picking.CollisionType;

/**
 * One model of a 3D configuration as the scene loaders read it: what it is (a placed model, an
 * accessory of another one, or a decal shading parts of one), its files, where it goes and how it
 * is shown.
 *
 * @param <T> how its files are given (a File, or the JSON text)
 */
public class Model3D<T> {

    /** What the loader makes of the entry. */
    public enum Kind {
        /** A model placed in the scene on its own. */
        model,
        /** A model attached to another one (its objectId). */
        accessory,
        /** A shade applied to parts (attributeNames) of another model. */
        decal
    }

    /** The surface a model stands on; tools switch on the declaration order. */
    public enum Orientation {
        /**
         * Constants must keep this order because tools rely on declaration order; floor is ordinal
         * 0.
         */
        floor,
        wall,
        ceiling,
        floor_and_wall
    }

    /** The unit dimensions are shown in, with the millimetres one unit is. */
    public enum DimensionUnit {
        /**
         * One inch is 25.4 mm, so IMPERIAL turns 254 mm into 10 in through conversionFromMm.
         */
        METRIC(1f, "mm"),
        IMPERIAL(25.4f, "in"),
        /**
         * Uses the same factor and symbol as METRIC.
         */
        REBEL(1f, "mm");

        /**
         * Multiplying a value in this unit by this factor gives millimetres, e.g. 2 in times 25.4
         * gives 50.8 mm.
         */
        public final float conversionToMm;
        /** Millimetres to this unit, the inverse of conversionToMm. */
        public final float conversionFromMm;
        /** Written after a value in this unit. */
        public final String symbol;

        DimensionUnit(final float conversionToMm, final String symbol) {
            this.conversionToMm = conversionToMm;
            // Worked out once from conversionToMm; every constant has a non-zero factor, so the
            // inverse is finite.
            this.conversionFromMm = 1f / conversionToMm;
            this.symbol = symbol;
        }
    }

    /** Where the dimension marker sits on the model's top face. */
    public enum MarkerCenter {
        CENTER,
        NORTH,
        NORHT_EAST,
        EAST,
        SOUTH_EAST,
        SOUTH,
        SOUTH_WEST,
        WEST,
        NORTH_WEST
    }

    /** Where a dimension axis is drawn along the model's depth. */
    public enum AxisPosition {
        BACK,
        CENTER,
        FRONT
    }

    /** A position and a rotation. */
    public static class Pose {
        /**
         * Final vectors: set copies into them rather than keeping the caller's objects, and
         * returns this for chaining.
         */
        public final Vector3 position = new Vector3();
        public final Quaternion rotation = new Quaternion();

        public Pose set(final Vector3 position, final Quaternion rotation) {
            this.position.set(position);
            this.rotation.set(rotation);
            return this;
        }
    }

    /** Where a model is put in the scene, or an accessory on its parent. */
    public static class Placement extends Pose {
    }

    /** A saved position and rotation of a model. */
    public static class Transform extends Pose {
        /**
         * Copies the given position and rotation, so later changes to the caller's vectors do not
         * reach the transform.
         */
        public Transform(final Vector3 position, final Quaternion rotation) {
            set(position, rotation);
        }
    }

    public String group;
    public String label;
    /** The model file's path. */
    public String path;
    /**
     * The default kind is model; the long constructor overwrites it, and a null passed there
     * leaves kind null.
     */
    public Kind kind = Kind.model;
    /** Finds an accessory's parent part inside the object it attaches to; null for the object itself. */
    public String query;
    public String variant;
    public long id;
    /** For decals: the shade also goes to the children of the parts named. */
    public boolean shadeChildren;
    /** For decals: the angle, in degrees, the shade's texture is turned by. */
    public float textureRotation;
    public float blendingValue;
    public boolean zoned;
    public boolean blending;
    public boolean keepLoaded;
    /**
     * Starts as an empty array; for decals it names the parts the shade is applied to.
     */
    public Array<String> attributeNames = new Array<>();

    /** The object an accessory or decal goes on. */
    public long objectId;
    public long parent;
    public long parentId;
    public String name;
    /** The model's kind of furniture, by the name of its Furniture2.FurnitureType; UNDEFINED for none. */
    public String furnitureType = "UNDEFINED";

    /** The model file and its data (anchors, materials), as files or as content. */
    public T data;
    public T metadata;
    public T modelFile;
    public T dataFile;
    /** Where the model's content is read from when it is not a file. */
    public Object source;

    public Placement placement;
    /**
     * placement and transform both start null; getPosition reads only transform.
     */
    public Transform transform;
    public Orientation orientation = Orientation.floor;
    public CollisionType physicMode;
    public int index;
    public Array<String> tags;
    public Array<String> zones;
    /** The model's size; a zero component keeps it from being moved. */
    public Vector3 extent = new Vector3();
    /**
     * origin starts null, unlike extent and the two corners, which start at zero.
     */
    public Vector3 origin;
    public Vector3 minCorner = new Vector3();
    public Vector3 maxCorner = new Vector3();

    public boolean room;
    public boolean dimension;
    public boolean isGroup;
    public boolean visible = true;
    public boolean root;
    public boolean pinned;
    public boolean locked;
    /** Whether the user may move the model; a zero extent keeps it in place all the same. */
    public boolean movable = true;
    public boolean highlight;
    public boolean showToolbar;

    /**
     * Metric by default, while markerCenter and the three axis positions start null.
     */
    public DimensionUnit dimensionUnit = DimensionUnit.METRIC;
    public boolean showGrid;
    public boolean showAxes;
    public boolean showLabels;
    public MarkerCenter markerCenter;
    public AxisPosition xAxisPosition;
    public AxisPosition yAxisPosition;
    public AxisPosition zAxisPosition;
    public UiSettings labelStyle;
    public boolean sticky;

    /**
     * Keeps every field at its default, for loaders that set the fields one by one.
     */
    public Model3D() {
    }

    /**
     * Placement, transform, extent, orientation and the display flags keep their defaults here.
     */
    public Model3D(final String group, final String label, final String path, final Kind kind, final String query,
                   final String variant, final long id, final boolean shadeChildren, final float textureRotation,
                   final float blendingValue, final boolean zoned, final boolean blending, final boolean keepLoaded) {
        this.group = group;
        this.label = label;
        this.path = path;
        this.kind = kind;
        this.query = query;
        this.variant = variant;
        this.id = id;
        this.shadeChildren = shadeChildren;
        this.textureRotation = textureRotation;
        this.blendingValue = blendingValue;
        this.zoned = zoned;
        this.blending = blending;
        this.keepLoaded = keepLoaded;
    }

    /** The model's position in the configuration, the origin when it has no transform. */
    public Vector3 getPosition() {
        // Returns a copy, so changing the result does not move the transform; with no transform a
        // new zero vector is returned on each call.
        return transform == null ? new Vector3() : transform.position.cpy();
    }

    /** The model's content, for loaders that read it from the entry rather than from a file. */
    public T getContent() {
        // Returns data itself, never metadata, modelFile or dataFile.
        return data;
    }
}
