/*
 * Builds a parametric cupboard furniture from a CupboardConfig, all in its constructor. It sorts
 * the config's panel files into back and side profiles and builds the shared door template
 * (DoorConfig) with each door's width. It then fills the rail material default and derives
 * Dimensions and the Carcass from the side profile, or from the door template's back profile when
 * there is none. The order matters: Dimensions needs the door template, and Carcass needs
 * Dimensions. Any failure, such as a missing back profile, throws from the constructor, so no
 * half-built cupboard is returned.
 */
package app.cupboard;

import app.cupboard.door.DoorConfig;
import app.cupboard.door.panel.PanelType;
import app.flooring.poi.Furniture2;
import app.geom.vector3.Vector32;
import app.render.ServiceLocator;
import app.render.attribute.AssetDescriptor2;
import app.render.mesh.Mesh2;
import app.scene.model.ModelParameters;
import engine.collections.InnerArray;

import java.io.File;

/**
 * A parametric cupboard: a carcass (the niche and floor it stands in) and the door template its
 * doors are copied from. The doors themselves are loaded as its accessories.
 */
public class ComposedFurniture extends Furniture2 {

    /**
     * Kept as given; its defaults object is the one the constructor edits.
     */
    public final CupboardConfig settings;
    public final Dimensions dimensions;
    /**
     * The backdrop (niche and floor). It shadows Furniture2's single-model body, which a cupboard
     * lacks; the engine shows and hides this one by render mode.
     */
    public final Carcass body;
    public final Door door;

    /** The profiles every door of the cupboard starts from. */
    public static class Door {
        public final DoorConfig doorConfig;

        public Door(DoorConfig doorConfig) {
            this.doorConfig = doorConfig;
        }
    }

    /** Same arguments as a {@link Furniture2}, the id taken from the settings; the loader places it. */
    public ComposedFurniture(Furniture2 room, CupboardConfig settings, String name, FurnitureType type,
                             ModelParameters options) {
        // The furniture id is taken from the config.
        super(room, settings.id, name, type, options);
        this.settings = settings;

        File back = null;
        File side = null;
        // Files whose names start with no known prefix give null and are skipped. When there are
        // several back or side files, the last one wins.
        for (File panel : settings.panels) {
            final PanelType panelType = PanelType.defineType(panel.getName());
            if (panelType == PanelType.BACK_PANEL) back = panel;
            else if (panelType == PanelType.SIDE_PANEL) side = panel;
        }
        // A back profile is required because the door template is built from it. The door width
        // below is the total width divided by at least one: 1800 mm with 3 doors gives 600 mm
        // doors, and 0 doors gives one 1800 mm door.
        if (back == null) throw new Dimensions.CupboardException("Cupboard without a back profile");

        // The doors share the width equally; the template also names the rails' material.
        final DoorConfig doorConfig = new DoorConfig(back, settings.width / Math.max(1, settings.doorCount),
                settings.height, settings.panels, settings.defaults);
        // Runs after DoorConfig is built from the same defaults object, so materialName is read as
        // it stands then. A rail name that is already set is kept.
        if (settings.defaults.railName == null) settings.defaults.railName = settings.defaults.materialName;
        this.door = new Door(doorConfig);

        // Without a side profile the back profile gives the front's thickness.
        this.dimensions = new Dimensions(settings.width, settings.height, settings.depth,
                side == null ? doorConfig.back : loadProfile(side));
        // Built last, because Carcass takes this cupboard and the finished dimensions.
        this.body = new Carcass(this, dimensions);
    }

    /**
     * Loads the profile mesh through the engine's loader and shifts its centred vertices by the
     * offset in the file name: side_x12.prf moves by (12, 0, 0).
     */
    private static InnerArray<Vector32> loadProfile(File file) {
        final Mesh2 mesh = ServiceLocator.getLoader().load(AssetDescriptor2.of(file.getAbsolutePath(), false));
        return Mesh2.translate(mesh.centeredVertices, Dimensions.fromFileName(file.getName()));
    }
}
