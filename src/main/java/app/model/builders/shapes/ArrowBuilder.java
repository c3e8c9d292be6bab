/*
 * Turns an ArrowShape into a triangle mesh node. The node and its part are both named after the
 * shape's id and coloured with the shape's diffuse colour, and libGDX's ArrowShapeBuilder draws
 * the geometry from the shape's from point to its to point.
 */
package app.model.builders.shapes;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.ArrowShapeBuilder;

import app.model.api.ShapeBuilder;
import com.badlogic.gdx.graphics.g3d.Material;
import app.shape.ArrowShape;
import app.shape.Shape;

public final class ArrowBuilder implements ShapeBuilder {
    public ArrowBuilder() {
    }

    @Override
    public void build(Shape shape, ModelBuilder modelBuilder) {
        ArrowShape arrowShape = (ArrowShape) shape;
        String nodeId = arrowShape.id;
        modelBuilder.node().id = nodeId;
        // Primitive 4 is GL_TRIANGLES, and mask 3|8 requests position, unpacked colour and normal
        // for each vertex.
        MeshPartBuilder builder = modelBuilder.part(nodeId, 4, 3L | 8L, new Material(new Attribute[]{ColorAttribute.createDiffuse(arrowShape.color.red, arrowShape.color.green, arrowShape.color.blue, arrowShape.color.alpha)}));
        // capLength, stemThickness and divisions go unchanged to ArrowShapeBuilder as its cap,
        // stem and segment settings.
        ArrowShapeBuilder.build(builder, arrowShape.from.x, arrowShape.from.y, arrowShape.from.z, arrowShape.to.x, arrowShape.to.y, arrowShape.to.z, arrowShape.capLength, arrowShape.stemThickness, arrowShape.divisions);
    }
}
