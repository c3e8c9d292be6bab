/*
 * Turns an EllipseShape into a line-drawn node with no id, in a part named internal_ellipse and
 * coloured with the shape's diffuse colour. libGDX's EllipseShapeBuilder produces the outline,
 * placed at the shape's centre, facing along its normal and split into its division count.
 */
package app.model.builders.shapes;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.shapebuilders.EllipseShapeBuilder;

import app.model.api.ShapeBuilder;
import com.badlogic.gdx.graphics.g3d.Material;
import app.shape.EllipseShape;
import app.shape.Shape;

public final class EllipseBuilder implements ShapeBuilder {
    public EllipseBuilder() {
    }

    @Override
    public void build(Shape shape, ModelBuilder modelBuilder) {
        EllipseShape circleShape = (EllipseShape)shape;
        Node node = modelBuilder.node();
        node.id = null;
        // Primitive 1 is GL_LINES, so the ellipse is drawn as line segments; mask 3|8 is position,
        // unpacked colour and normal.
        MeshPartBuilder builder = modelBuilder.part("internal_ellipse", 1, 3L | 8L, new Material(new Attribute[]{ColorAttribute.createDiffuse(circleShape.color.red, circleShape.color.green, circleShape.color.blue, circleShape.color.alpha)}));
        // angles.x and angles.y are passed as the start and end angles of the arc.
        EllipseShapeBuilder.build(builder, 0.0F, 0.0F, 0.0F, 0.0F, circleShape.divisions, circleShape.center.x, circleShape.center.y, circleShape.center.z, circleShape.normal.x, circleShape.normal.y, circleShape.normal.z, circleShape.angles.x, circleShape.angles.y);
    }
}
