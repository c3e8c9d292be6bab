/*
 * Base for scene objects whose material attributes are changed through their Representation3D
 * component. The create methods reuse an existing attribute or obtain one before setting its
 * value, either across every material or for a single material id. updateAttribute only sets
 * attributes that already exist. Each method does nothing when no representation component is
 * attached.
 */
package app.flooring.poi;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Shadable;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import engine.collections.InnerArray;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.render.attribute.Attribute2;
import app.render.model.scene.ModelComponent;
import app.render.model.scene.ModelInstanceData;

public abstract class ShadableObj extends SimpleObj implements Shadable {
    public ShadableObj(final BasicObj parent) {
        super(parent);
    }

    @Override
    public <Data> void createAttribute(final Attribute2 type, final Data value) {
        final Representation3D renderer = (Representation3D) this.getComponent(ModelRenderer.typeId);
        if (renderer != null) {
            // Applies the value to each material id the representation reports, e.g. a model with
            // materials wood and metal gets the attribute set on both.
            final InnerArray materialIds = renderer.getMaterialIds();
            final InnerArray.InnerArrayIterator iterator = new InnerArray.InnerArrayIterator<>(materialIds);
            while (iterator.hasNext()) {
                final String materialId = (String) iterator.next();
                (renderer.hasAttribute(materialId, type) ? renderer.findAttribute(materialId, type) : renderer.getAttribute(materialId, type)).setValue(value);
            }
        }
    }

    @Override
    public <Data> void updateAttribute(final String materialId, final Attribute2 type, final Data value) {
        final Representation3D renderer = (Representation3D) this.getComponent(ModelRenderer.typeId);
        if (renderer != null) {
            // Assumes the representation's model is a ModelComponent, whose instance data holds
            // the per-material attributes.
            final ModelInstanceData instances = ((ModelComponent) renderer.model).data;
            // An unknown material id or type is ignored here rather than added.
            if (instances.hasAttribute(materialId, type)) {
                instances.findAttribute(materialId, type).setValue(value);
            }
        }
    }

    @Override
    public <Data> void createAttribute(final String materialId, final Attribute2 type, final Data value) {
        final Representation3D renderer = (Representation3D) this.getComponent(ModelRenderer.typeId);
        if (renderer != null) {
            // Same instance data as updateAttribute, but a missing attribute is added before its
            // value is set.
            final ModelInstanceData instances = ((ModelComponent) renderer.model).data;
            (instances.hasAttribute(materialId, type) ? instances.findAttribute(materialId, type) : instances.addAttribute(materialId, type)).setValue(value);
        }
    }
}
