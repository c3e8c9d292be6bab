package app.cupboard;

import app.flooring.poi.Furniture2;
import app.scene.model.ModelParameters;

/**
 * A furniture built from parts (carcass, doors, panels) rather than loaded whole; its body is the
 * part shown and picked in 3D.
 */
public class ComposedFurniture extends Furniture2 {

    public ComposedFurniture(final Furniture2 room, final long furnitureId, final String name, final FurnitureType type,
            final ModelParameters options) {
        super(room, furnitureId, name, type, options);
    }
}
