/*
 * Wraps an IndexedMeshShape's ready-made vertex and index arrays in a static libGDX Mesh and adds
 * it as one triangle part named id. The vertex layout is derived from the shape's component flags.
 * The material combines the shape's diffuse colour with source-alpha blending and back-face
 * culling.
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
import app.shape.Shape;

public final class IndexedMeshBuilder implements ShapeBuilder {
    public IndexedMeshBuilder() {
    }

    @Override
    public void build(Shape shape, ModelBuilder modelBuilder) {
        IndexedMeshShape indexedData = (IndexedMeshShape)shape;
        // Cull face 1029 culls back faces only, matching the back-only culling in
        // RawMeshBuilder.
        Material attributes = new Material(new Attribute[]{ColorAttribute.createDiffuse(indexedData.color.red, indexedData.color.green, indexedData.color.blue, indexedData.color.alpha), new BlendingAttribute(770, 771), IntAttribute.createCullFace(1029)});
        // Each component flag present in components maps to a libGDX usage bit: position 1, normal
        // 8, texture coordinates 16. Example: position and normal set give 1|8 = 9, so each vertex
        // must hold three position floats followed by three normal floats.
        VertexAttributes vertexAttributes = MeshBuilder.createAttributes(((((IndexedMeshShape.VertexComponent)null).COMPONENT_POSITION.value & indexedData.components) != 0L ? 1 : 0) | ((((IndexedMeshShape.VertexComponent)null).COMPONENT_NORMAL.value & indexedData.components) != 0L ? 8 : 0) | ((((IndexedMeshShape.VertexComponent)null).COMPONENT_TEXTURECOORD.value & indexedData.components) != 0L ? 16 : 0));
        // true makes the mesh static; its capacities are taken straight from the lengths of the
        // two arrays.
        Mesh mesh = new Mesh(true, indexedData.vertices.length, indexedData.indices.length, vertexAttributes);
        mesh.setIndices(indexedData.indices);
        mesh.setVertices(indexedData.vertices);
        // No node is opened here, so the part goes to the model builder's current node.
        modelBuilder.part("id", mesh, 4, attributes);
    }
}
