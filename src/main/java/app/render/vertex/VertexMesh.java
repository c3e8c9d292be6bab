/*
 * Holds the geometry of a mesh that is rewritten after creation. The constructor fills the
 * RawMeshShape fields (vertex and triangle counts, components, colour) and keeps the arrays. bind
 * attaches the GL mesh and writes the held data into it. Each later setData replaces the held
 * arrays and, once a mesh is bound, uploads them as well. Before bind, setData only stores the
 * data, so the two calls can come in either order.
 */
package app.render.vertex;

import app.geom.vector4.Color2;
import app.shape.RawMeshShape;
import com.badlogic.gdx.graphics.Mesh;

/**
 * A triangle mesh whose vertices and indices change after it is built (a tracked plane's polygon):
 * built like a {@link RawMeshShape} with room for its first data, then written again through
 * {@link #setData} once the model renderer has made its mesh.
 */
public class VertexMesh extends RawMeshShape {

    public float[] vertices;
    public short[] indices;
    public int indexCount;
    /** The GL mesh built for this shape; null until its representation binds it. */
    public Mesh mesh;

    /**
     * @param vertexCount how many vertices of {@code vertices} are used
     * @param indexCount how many indices of {@code indices} are used, three per triangle
     * @param usage the vertex components, bits of IndexedMeshShape.VertexComponent
     */
    public VertexMesh(int vertexCount, float[] vertices, int indexCount, short[] indices, long usage, Color2 color) {
        this.vertexCount = vertexCount;
        // Triangles are counted from the indices, three each; a count that is not a multiple of
        // three drops the rest, so 7 indices give 2 triangles.
        this.triangleCount = indexCount / 3;
        this.components = usage;
        this.color.copyFrom(color);
        this.vertices = vertices;
        this.indices = indices;
        this.indexCount = indexCount;
    }

    /** Makes {@code mesh} the one drawn and writes the data held so far into it. */
    public void bind(Mesh mesh) {
        this.mesh = mesh;
        setData(vertexCount, vertices, indexCount, indices);
    }

    /** New geometry, written into the GL mesh when there is one; it must fit the first data's room. */
    public void setData(int vertexCount, float[] vertices, int indexCount, short[] indices) {
        this.vertexCount = vertexCount;
        this.vertices = vertices;
        this.indexCount = indexCount;
        this.indices = indices;
        if (mesh != null) {
            // The libGDX vertex size is in bytes, four per float, so this is a count of floats: 10
            // vertices of 32 bytes write 80 floats.
            mesh.setVertices(vertices, 0, vertexCount * mesh.getVertexSize() / 4);
            mesh.setIndices(indices, 0, indexCount);
        }
    }
}
