/*
 * Builds a cupboard door from a structure file and an anchor file. The structure file's name picks
 * a CupboardStructure whose builder creates the door's parts, and its list of names is split into
 * a rail material and the other materials. The anchor file must supply exactly one anchor, which
 * becomes the sole owner of the anchor set. The parent's settings give the position, the fallback
 * rail name and the shade.
 */
package app.cupboard.door;

import app.cupboard.ComposedFurniture;
import app.cupboard.Dimensions;
import app.cupboard.PanelObj;
import app.editor.actions.ModelSceneLoader;
import app.engine.data.AnchorData;
import app.engine.data.EntityData;
import app.engine.data.ObjectList;
import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import app.render.attribute.AssetDescriptor2;
import app.render.io.structure.StructureFile;
import app.render.ServiceLocator;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import java.io.File;
import java.util.regex.Matcher;

public class CupboardDoor extends ItemNode {

	public final DoorConfig config;
    public final CupboardStructure structure;

    public enum Side { FRONT, BACK }
	
/**
 * extracts objects data information from the structure and anchor files
 */

public CupboardDoor(ComposedFurniture parent, DoorConfig config, File structureFile, File anchorFile, long id, String name, String type, Furniture2.FurnitureType furnitureType) {
    super(parent, id, name, type, furnitureType);

    this.config = config;

    // File separators are replaced with '/' so both paths use the same form on any platform.
    String structurePath = structureFile.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
    String anchorPath = anchorFile.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");

    if (structurePath.isEmpty()) throw new Dimensions.CupboardException("Cupboard door structure file empty or null");
    if (anchorPath.isEmpty()) throw new Dimensions.CupboardException("Cupboard door anchor file empty or null");

    StructureFile structureData = (StructureFile) ServiceLocator.getLoader().load(new AssetDescriptor2<>(structurePath, null, StructureFile.class, false));
    if (structureData == null || structureData.name == null || structureData.names.size == 0) throw new Dimensions.CupboardException("Cupboard door structure file not confrom");

    EntityData anchorData = ModelSceneLoader.createJson()
        .fromJson(EntityData.class, Gdx.files.absolute(anchorPath));
    // Exactly one owner item is required, because it is read with first() as the door's anchor.
    if (anchorData == null  || anchorData.owner == null  || anchorData.owner.items.size != 1) throw new Dimensions.CupboardException("Cupboard door anchor file not conform : no male anchor");

    DoorConfig.Options options = new DoorConfig.Options();
    options.names.clear();
    // Any name containing "rails" in any case becomes the rail name, and the last such name wins.
    // The other names are kept in order. For example, [Oak, Rails_Alu] gives names [Oak] and rail
    // Rails_Alu.
    for (String s : structureData.names) {
        if (!s.toLowerCase().contains("rails")) options.names.add(s);
        else options.railName = s;
    }
    if (options.railName == null)
        options.railName = parent.settings.defaults.railName;

    // An unknown structure name throws StructureException.
    structure = CupboardStructure.getStructureByName(structureData.name);

    Vector3 position = parent.settings.position;
    String anchor = anchorData.owner.items.first();

    Array<AnchorData> anchorable = new Array<>(); // aucune classe n'est associée aux anchors

    ObjectList anchors = new ObjectList();
    anchors.items = new Array<>();
    anchors.items.add(anchor);

    // The anchor set ends up with no components and the single anchor as owner. accessories gets
    // one null slot per component, which here means none.
    this.anchorSet.components.clear();
    this.anchorSet.components.addAll(anchorable);
    this.anchorSet.owner = anchors;
    accessories = new Array<>(anchorable.size);
    for (int i = 0; i < anchorable.size; i++) {
        accessories.add(null);
    }

    setPosition(config.innerWidth * .5f, -config.size.y * .5f, 0, false);
    setPosition(position.x, position.y, position.z, true);

    // Building runs after positioning and after options are filled, because the builder reads
    // config and options to create the children.
    structure.getBuilder().build(this, config, options);

    // For the ATELIER structure, every direct PanelObj child takes the first non-rail name as its
    // material id.
    if (structure == CupboardStructure.STRUCT_ATELIER) {
        for (BasicObj child : getChildren()) {
            if (child instanceof PanelObj) {
                ((PanelObj) child).setMaterialId(options.names.get(0));
            }
        }
    }

    AssetDescriptor2 shade = parent.settings.defaults.shade;
    if (shade != null)
        applyShade(shade);
}


}
