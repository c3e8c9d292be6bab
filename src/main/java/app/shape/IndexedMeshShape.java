/*
 * Holds mesh data and a bit mask of vertex components for a shape builder to read; the default
 * mask is position alone.
 */
package app.shape;

import app.geom.vector4.Color2;

/**
 * A triangle mesh given as interleaved vertices and indices, in one colour; {@link #components}
 * says which vertex components the vertices hold (the bits of {@link VertexComponent}).
 */
public class IndexedMeshShape implements Shape {

    /** The components a vertex can hold, as bits. */
    public enum VertexComponent {
        /**
         * The values are distinct bits, so they combine with OR: position and normal give 3, and
         * all three give 7.
         */
        COMPONENT_POSITION(1L),
        COMPONENT_NORMAL(2L),
        COMPONENT_TEXTURECOORD(4L);

        public final long value;

        VertexComponent(final long value) {
            this.value = value;
        }
    }

    public long components = VertexComponent.COMPONENT_POSITION.value;
    public float[] vertices = new float[0];
    public short[] indices = new short[0];
    public final Color2 color = new Color2(1f, 1f, 1f, 1f);
}
