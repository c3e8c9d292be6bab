/*
 * Only sizes are stored here: vertexCount and triangleCount stay 0 until set, and the default
 * components are position alone.
 */
package app.shape;

import app.geom.vector4.Color2;

/**
 * Room for a triangle mesh whose vertices and indices are written later: how many vertices and
 * triangles, which components (bits of {@link IndexedMeshShape.VertexComponent}), one colour.
 */
public class RawMeshShape implements Shape {
    public long components = IndexedMeshShape.VertexComponent.COMPONENT_POSITION.value;
    public int vertexCount;
    public int triangleCount;
    public final Color2 color = new Color2(1f, 1f, 1f, 1f);
}
