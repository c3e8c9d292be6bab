/*
 * Keeps a copy of a material so that the copy's attributes can later be stamped onto another
 * material, replacing everything it had.
 */
package app.render.model.material;

import com.badlogic.gdx.graphics.g3d.Material;

/**
 * A copy of a material as it was, kept so that the material of a model can be given its
 * attributes back (or another model's material applied) later.
 */
public class MaterialWrapper {
    public final Material material;

    /** Copies the material, so later changes to it do not change this one. */
    public MaterialWrapper(final Material material) {
        this.material = material.copy();
    }

    /** Gives the target this material's attributes in place of its own; the target keeps its id. */
    public void applyTo(final Material target) {
        // Clearing first removes attributes the copy lacks, so the target ends up with exactly
        // this material's attributes.
        target.clear();
        target.set(material);
    }
}
