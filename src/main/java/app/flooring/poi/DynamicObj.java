/*
 * Defines a scene object whose 3D representation is built on demand from a render key, along with
 * the key, factory and representation types the model renderer uses for it. A
 * DynamicRepresentationData key carries a shape and this type's render id. The factory registered
 * under that id wraps the shape in an indexed attribute and builds a DynamicRepresentation. When
 * that shape is a VertexMesh, the representation binds it to the first mesh of its model instance,
 * so data written into the VertexMesh later goes to that mesh.
 */
package app.flooring.poi;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.render.attribute.Attribute2;
import app.render.attribute.IndexedAttribute;
import app.render.shader.Renderer;
import app.engine.ecs.Entity;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.geom.vector4.Color2;
import app.geom.vector4.Colors;
import app.render.model.scene.ModelComponent;
import app.render.vertex.VertexMesh;
import app.shape.RawMeshShape;

public class DynamicObj extends SimpleObj {
    public Renderer representationSource;
    public Color2 representationColor;
    /** The geometry of the representation, rewritten as the tracked plane changes. */
    public VertexMesh mesh;

    public DynamicObj(BasicObj parent) {
        super(parent);
        // Works on the result of copy() rather than on SLATE itself, then sets its blue channel to
        // 0.7.
        this.representationColor = Colors.SLATE.copy();
        this.representationColor.blue = 0.7f;
    }

    public static class DynamicRepresentationFactory implements ModelRenderer.RenderFactory {
        @Override
        public Representation3D create(final Entity entity, final ModelRenderer.RenderKey key) {
            // The cast holds for keys created under RENDER_TYPE_ID, which the
            // DynamicRepresentationData constructor passes to its superclass.
            final DynamicRepresentationData dynamicRepresentationData = (DynamicRepresentationData) key;
            // Random name so that each dynamic representation gets its own attribute
            final IndexedAttribute attribute = new IndexedAttribute(Integer.toString((int) (Math.random() * 50000.0)), dynamicRepresentationData.color);
            return new DynamicRepresentation(entity, attribute);
        }
    }

    public static class DynamicRepresentationData extends ModelRenderer.RenderKey {
        public final RawMeshShape color;

        public DynamicRepresentationData(final RawMeshShape color) {
            super(DynamicRepresentation.RENDER_TYPE_ID);
            this.color = color;
        }
    }

    /** Key of a representation drawing a mesh whose data is written later. */
    public static class MeshParams extends DynamicRepresentationData {
        public MeshParams(final VertexMesh mesh) {
            // Passes the mesh on as the key's shape; DynamicRepresentation later finds it there
            // and binds it.
            super(mesh);
        }
    }

    public static final class DynamicRepresentation extends Representation3D {
        public static final long RENDER_TYPE_ID;
        /** The mesh shape it was built from, bound to its GL mesh; null for other shapes. */
        public VertexMesh mesh;

        public DynamicRepresentation(final Entity e, final Attribute2 a) {
            super(e, a);
            // Reads the shape the factory stored as the attribute's first entry; the cast assumes
            // the attribute came from DynamicRepresentationFactory.
            final Object shape = ((IndexedAttribute) a).attributes.get(0);
            if (shape instanceof VertexMesh) {
                mesh = (VertexMesh) shape;
                // Binding uses the model set up by super(e, a), so it must come after that call;
                // shapes other than VertexMesh leave mesh null.
                mesh.bind(((ModelComponent) model).instance.model.meshes.first());
            }
        }

        static {
            // Registers the factory when the class is first initialized and keeps the returned id,
            // which keys pass to select this factory.
            RENDER_TYPE_ID = registerKey("Dynamic Representation", new DynamicRepresentationFactory());
        }
    }
}
