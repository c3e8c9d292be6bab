/*
 * Holds material copies that are matched by id and applied onto a model's materials. matches walks
 * the model's materials, skips those outside the optional filter, and copies onto each one the
 * attributes of the first wrapper with the same id.
 */
package app.render.model.material;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.utils.Array;

import app.render.attribute.Attribute2;
import app.render.filter.FilterParams;
import app.render.model.scene.ModelComponent;
import engine.collections.InnerArray;

/**
 * Materials, each known by its id, that are applied to the materials of the same id of a model:
 * a model instance keeps one with its own materials as loaded (to restore them), shades and
 * texture sets are others.
 */
public class MaterialFilter extends FilterParams {
    public final InnerArray<MaterialWrapper> wrappers = new InnerArray<>(16);

    public MaterialFilter(final Attribute2 attribute) {
        super(attribute);
    }

    /**
     * Applies the materials of this filter to the model's materials of the same id, limited to the
     * ids in filter (all of them when it is null).
     *
     * @return whether any material of the model was given one
     */
    public boolean matches(final Array<Material> materials, final InnerArray<String> filter, final ModelComponent component) {
        boolean matched = false;
        for (final Material material : materials) {
            // Materials not named in the filter are left untouched.
            if (filter != null && !filter.contains(material.id)) continue;
            for (final MaterialWrapper wrapper : wrappers) {
                if (wrapper.material.id.equals(material.id)) {
                    wrapper.applyTo(material);
                    matched = true;
                    // Only the first wrapper with a given id is applied; later wrappers with the
                    // same id never are.
                    break;
                }
            }
        }
        return matched;
    }

    @Override
    public void dispose() {
        // Drops the wrappers. The model materials they were applied to keep the attributes they
        // were given.
        wrappers.clear();
    }
}
