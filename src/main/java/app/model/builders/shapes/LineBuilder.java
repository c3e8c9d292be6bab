/*
 * Turns a LineShape into one line segment from its start to its end, drawn in the shape's diffuse
 * colour. The node takes the shape's id. When that id is null, the part is named internal_line
 * instead, while the node keeps the null id.
 */
package app.model.builders.shapes;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import app.model.api.ShapeBuilder;
import com.badlogic.gdx.graphics.g3d.Material;
import app.shape.LineShape;
import app.shape.Shape;

public final class LineBuilder implements ShapeBuilder {

    public LineBuilder() {
    }

    @Override
    public void build(Shape shape, ModelBuilder modelBuilder) {
        LineShape straightLine = (LineShape)shape;
        Node node = modelBuilder.node();
        node.id = straightLine.id;
        // Primitive 1 is GL_LINES; mask 3|8 is position, unpacked colour and normal.
        MeshPartBuilder partBuilder = modelBuilder.part(straightLine.id == null ? "internal_line" : straightLine.id, 1, 3L | 8L, new Material(new Attribute[]{ColorAttribute.createDiffuse(straightLine.color.red, straightLine.color.green, straightLine.color.blue, straightLine.color.alpha)}));
        partBuilder.line(straightLine.start.x, straightLine.start.y, straightLine.start.z, straightLine.end.x, straightLine.end.y, straightLine.end.z);
    }
}
