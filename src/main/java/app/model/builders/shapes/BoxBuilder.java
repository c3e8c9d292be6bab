/*
 * Builds a box as a triangle mesh with a custom vertex layout and adds it to the model as its own
 * node. The shape's start acts as the box's centre offset and its end as its full size on each
 * axis. A unit cube centred on the origin is scaled by end and moved by start. Each of its six
 * faces then goes to MaskSaver.rect as four corners plus a normal taken from the difference of two
 * opposite face centres.
 */
package app.model.builders.shapes;

import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.utils.MeshBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;

import app.geom.vector3.Vector32;
import app.model.api.ShapeBuilder;
import app.shape.Shape;
import command.MaskSaver;

public final class BoxBuilder implements ShapeBuilder {

    public BoxBuilder() {
    }

    @Override
    public void build(Shape shape, ModelBuilder modelBuilder) {
        BoxParams geometryShape = (BoxParams)shape;
        MeshBuilder meshBuilder = new MeshBuilder();
        // The layout holds position, normal, binormal, tangent, the first texture coordinates and
        // a generic three-float attribute named a_alignedNormal; primitive 4 is triangles.
        meshBuilder.begin(new VertexAttributes(new VertexAttribute[]{VertexAttribute.Position(), VertexAttribute.Normal(), VertexAttribute.Binormal(), VertexAttribute.Tangent(), VertexAttribute.TexCoords(0), new VertexAttribute(32, 3, "a_alignedNormal")}), 4);
        meshBuilder.part("box3D", 4);
        Vector32 min = geometryShape.start;
        Vector32 max = geometryShape.end;
        // Whatever the variable names suggest, end is used as the box size, not as a far corner.
        float sizeX = max.x;
        float sizeY = max.y;
        float sizeZ = max.z;
        Vector3 lll = new Vector3();
        Vector3 llh = new Vector3();
        Vector3 lhl = new Vector3();
        Vector3 lhh = new Vector3();
        Vector3 hll = new Vector3();
        Vector3 hlh = new Vector3();
        Vector3 hhl = new Vector3();
        Vector3 hhh = new Vector3();
        Matrix4 mat = new Matrix4();
        mat.setToScaling(sizeX, sizeY, sizeZ);
        // Example: start (1,2,3) and end (2,4,6) put lll at (-1,-2,-3)+(1,2,3) = (0,0,0) and hhh
        // at (1,2,3)+(1,2,3) = (2,4,6). In the corner names, l and h mean the -0.5 and +0.5 side
        // on x, y and z, in that order.
        lll.set(-0.5F, -0.5F, -0.5F).mul(mat).add(min.x, min.y, min.z);
        lhl.set(-0.5F, 0.5F, -0.5F).mul(mat).add(min.x, min.y, min.z);
        hll.set(0.5F, -0.5F, -0.5F).mul(mat).add(min.x, min.y, min.z);
        hhl.set(0.5F, 0.5F, -0.5F).mul(mat).add(min.x, min.y, min.z);
        llh.set(-0.5F, -0.5F, 0.5F).mul(mat).add(min.x, min.y, min.z);
        lhh.set(-0.5F, 0.5F, 0.5F).mul(mat).add(min.x, min.y, min.z);
        hlh.set(0.5F, -0.5F, 0.5F).mul(mat).add(min.x, min.y, min.z);
        hhh.set(0.5F, 0.5F, 0.5F).mul(mat).add(min.x, min.y, min.z);
        Vector3 tmp1 = new Vector3();
        Vector3 tmp2 = new Vector3();
        // The centre of the low-z face minus the centre of the high-z face points along -z; nor
        // scales it to length 1 whatever the box size.
        Vector3 normal = tmp1.set(lll).lerp(hhl, 0.5F).sub(tmp2.set(llh).lerp(hhh, 0.5F)).nor();
        MaskSaver.rect(meshBuilder, lll, lhl, hhl, hll, normal);
        // scl flips that same vector in place for the opposite face. Each later normal is rebuilt
        // in tmp1 from scratch, so the flip does not carry over.
        MaskSaver.rect(meshBuilder, lhh, llh, hlh, hhh, normal.scl(-1.0F));
        // The same pattern gives -y for the low-y face, and the next step gives -x for the low-x
        // face.
        normal = tmp1.set(lll).lerp(hlh, 0.5F).sub(tmp2.set(lhl).lerp(hhh, 0.5F)).nor();
        MaskSaver.rect(meshBuilder, llh, lll, hll, hlh, normal);
        MaskSaver.rect(meshBuilder, lhl, lhh, hhh, hhl, normal.scl(-1.0F));
        normal = tmp1.set(lll).lerp(lhh, 0.5F).sub(tmp2.set(hll).lerp(hhh, 0.5F)).nor();
        MaskSaver.rect(meshBuilder, llh, lhh, lhl, lll, normal);
        MaskSaver.rect(meshBuilder, hll, hhl, hhh, hlh, normal.scl(-1.0F));
        // The shape's nodeId becomes the material's id; the node opened below is given no id here.
        Material material = new Material(geometryShape.nodeId);
        modelBuilder.node();
        // end finishes the mesh started above, and the whole mesh becomes one triangle part of the
        // new node.
        modelBuilder.part("box3d", meshBuilder.end(), 4, material);
    }

    /**
     * Input for BoxBuilder, where build reads start as the box centre and end as its size per
     * axis.
     */
    public static final class BoxParams implements Shape {

        public String nodeId;

        public final Vector32 start = new Vector32(0.0F);
        public final Vector32 end = new Vector32(0.0F);

    }
}
