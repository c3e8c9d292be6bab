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
        public PrimitiveType primitiveType = PrimitiveType.TRIANGLE;
        /** Range of the texture coordinates, when the file gives one. */
        public Vector22 uvRange;
        public int[] indices = new int[0];
    }

    /** The part with this id, or null. */
    public MeshPart2 getPart(String partId) {
        for (MeshPart2 part : parts) {
            if (part.id != null && part.id.equals(partId)) return part;
        }
        return null;
    }

    /**
     * Axis-aligned bounds of the vertices a part indexes, as {minX, minY, minZ, maxX, maxY, maxZ};
     * null when the mesh has no position or the part no index.
     */
    public float[] partBounds(MeshPart2 part) {
        final int position = VertexAttribute2.offsetOf(attributes, VertexAttribute2.POSITION);
        final int stride = VertexAttribute2.stride(attributes);
        if (position < 0 || stride == 0 || part.indices.length == 0) return null;
        final float[] bounds = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int index : part.indices) {
            final int base = index * stride + position;
            for (int axis = 0; axis < 3; axis++) {
                final float value = vertices[base + axis];
                if (value < bounds[axis]) bounds[axis] = value;
                if (value > bounds[axis + 3]) bounds[axis + 3] = value;
            }
        }
        return bounds;
    }
}
