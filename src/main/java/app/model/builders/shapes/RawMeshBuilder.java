/*
 * Builds an empty triangle mesh sized for a RawMeshShape. The vertex layout comes from the shape's
 * component flags, mapped as in IndexedMeshBuilder, and the vertex and index arrays are allocated
 * to the shape's counts. The mesh goes into a new node as one part named id, with the shape's
 * diffuse colour, source-alpha blending and back-face culling.
 */
package app.model.builders.shapes;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import app.model.api.ShapeBuilder;
import com.badlogic.gdx.graphics.g3d.Material;
import app.shape.IndexedMeshShape;
import app.shape.RawMeshShape;
import app.shape.Shape;

public final class RawMeshBuilder implements ShapeBuilder {

    public RawMeshBuilder() {
    }

    @Override
    public void build(Shape shape, ModelBuilder modelBuilder) {
        RawMeshShape vertexArrShape = (RawMeshShape) shape;
        Material attributes = new Material(new Attribute[]{ColorAttribute.createDiffuse(vertexArrShape.color.red, vertexArrShape.color.green, vertexArrShape.color.blue, vertexArrShape.color.alpha), new BlendingAttribute(770, 771), IntAttribute.createCullFace(1029)});
        VertexAttributes vertexAttributes = MeshBuilder.createAttributes(((((IndexedMeshShape.VertexComponent) null).COMPONENT_POSITION.value & vertexArrShape.components) != 0L ? 1 : 0) | ((((IndexedMeshShape.VertexComponent) null).COMPONENT_NORMAL.value & vertexArrShape.components) != 0L ? 8 : 0) | ((((IndexedMeshShape.VertexComponent) null).COMPONENT_TEXTURECOORD.value & vertexArrShape.components) != 0L ? 16 : 0));
        // vertexSize is in bytes, so dividing by 4 gives floats per vertex. Example: position plus
        // normal is 24 bytes, giving 6 floats.
        int vertexArrSize = vertexAttributes.vertexSize / 4;
        // false makes the mesh non-static, unlike the one in IndexedMeshBuilder.
        Mesh mesh = new Mesh(false, vertexArrSize * vertexArrShape.vertexCount, vertexArrShape.triangleCount * 3, vertexAttributes);
        // Example: triangleCount 2 gives 6 indices. New Java arrays are zero-filled, so every
        // index starts at 0 and every vertex component at 0.0.
        mesh.setIndices(new short[vertexArrShape.triangleCount * 3]);
        mesh.setVertices(new float[vertexArrSize * vertexArrShape.vertexCount]);
        modelBuilder.node();
        modelBuilder.part("id", mesh, 4, attributes);
    }
}
