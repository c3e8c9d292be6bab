/*
 * Registers a box representation under the key "Box3D" when the class loads and builds it on
 * request. A Box3DData key carries a position, a scale and a label. The nested factory casts the
 * key back to that class and copies its vectors and label into box builder parameters. It wraps
 * those parameters in an indexed attribute named "Box_" plus a timestamp.
 */
package app.report.box3d;

import app.engine.ecs.Entity;
import app.geom.vector3.Vector32;
import app.model.builders.shapes.BoxBuilder;
import app.render.attribute.Attribute2;
import app.render.attribute.IndexedAttribute;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.util.ResourceHelper;

public final class Box3DActor extends Representation3D {
   public static final long TYPE_ID;

   public Box3DActor(Entity nodeTag, Attribute2 shape) {
      super(nodeTag, shape);
   }

   static {
      // The static initializer runs once at class load, so TYPE_ID is set before any Box3DData
      // passes it to its superclass.
      TYPE_ID = registerKey("Box3D", new Box3DFactory());
   }

   public static class Box3DFactory implements ModelRenderer.RenderFactory {
      @Override
      public Representation3D create(Entity nodeTag, ModelRenderer.RenderKey key) {
         // A key of any other class throws ClassCastException here.
         Box3DData box3DData = (Box3DData)key;
         BoxBuilder.BoxParams params = new BoxBuilder.BoxParams();
         params.start.copyFrom(box3DData.scale);
         params.end.copyFrom(box3DData.position);
         params.nodeId = box3DData.label;
         IndexedAttribute shape = new IndexedAttribute(ResourceHelper.appendTimestamp(ResourceHelper.newBuilderFromString("Box_")), params);
         return new Box3DActor(nodeTag, shape);
      }
   }

   public static class Box3DData extends ModelRenderer.RenderKey {
      public final Vector32 position = new Vector32(0.0F);
      public final Vector32 scale = new Vector32(0.0F);
      public final String label;

      public Box3DData(float x, float y, float z, String label) {
         super(Box3DActor.TYPE_ID);
         // Only position is filled from the arguments; scale keeps the zero value it was created
         // with.
         Vector32 var10000 = this.position;
         var10000.x = x;
         var10000.y = y;
         var10000.z = z;
         this.label = label;
      }
   }
}
