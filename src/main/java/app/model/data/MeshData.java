/*
 * A plain mutable holder that model parsers fill. attributes set the per-vertex float layout,
 * vertices hold all vertices back to back in that layout, and each part lists indices into them.
 * Example: with position and normal attributes, a vertex takes 3 + 3 = 6 floats, so vertex i
 * starts at vertices[i × 6].
 */
package app.model.data;

import app.geom.vector2.Vector22;
import engine.collections.InnerArray;

/**
 * A mesh as read from a model file: interleaved vertices laid out by {@link #attributes}, and the
 * parts that index them.
 */
public class MeshData {
    public String id;
    public VertexAttribute2[] attributes = new VertexAttribute2[0];
    /** Interleaved vertex floats; starts empty so parsers can append to it. */
    public float[] vertices = new float[0];
    /**
     * Starts with room for 16 parts; getPart finds them by id.
     */
    public InnerArray<MeshPart2> parts = new InnerArray<>(16);

    /**
     * One drawable part of a mesh: its primitive type and the indices of the mesh vertices it uses.
     */
    public static class MeshPart2 {
        public enum PrimitiveType {
            POINT,
            LINE,
            LINE_LOOP,
            LINE_STRIP,
            TRIANGLE,
            TRIANGLE_STRIP,
            TRIANGLE_FAN
        }

        public String id;
        /**
         * A part that a parser does not give a type is drawn as triangles.
         */
        public PrimitiveType primitiveType = PrimitiveType.TRIANGLE;
        /** Range of the texture coordinates, when the file gives one. */
        public Vector22 uvRange;
        public int[] indices = new int[0];
    }

    /** The part with this id, or null. */
    public MeshPart2 getPart(String partId) {
        for (MeshPart2 part : parts) {
            // A linear scan by id: parts without an id never match, and among duplicate ids the
            // first one wins.
            if (part.id != null && part.id.equals(partId)) return part;
        }
        // An unknown id, and any id when there are no parts, gives null.
        return null;
    }
}
