package app.cupboard.door;

import app.cupboard.Dimensions;
import app.cupboard.Shades;
import app.cupboard.door.panel.PanelType;
import engine.collections.InnerArray;
import app.geom.vector3.Vector32;
import app.render.attribute.AssetDescriptor2;
import app.render.mesh.Mesh2;
import app.render.ServiceLocator;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.util.TreeMap;

/**
 * DoorConfig holds the door profiles, and defines some dimensions for door.
 */
public class DoorConfig {
	
	public static class Options {
        public String railName;
        public InnerArray<String> names = new InnerArray<>(16); // structure names other than the rails
	}
	 	
	/**
	 * name holds the offset read from the back profile's file name and is used to move its
	 * vertices.
	 */
	public final Vector32 size = new Vector32(0);
	public final Vector32 name = new Vector32(0);
    public InnerArray<Vector32> front;
	public InnerArray<Vector32> back;

	// les motifs décoratifs, par nom de matériau
    public final TreeMap<String, InnerArray<Vector32>> sidePanels = new TreeMap<>(String::compareTo);
    public float innerWidth;

	/**
	 * @param name the back profile file
	 * @param width the door width
	 * @param height the door height
	 * @param files the panel profile files
	 * @param shades receives the material name of the back profile
     */
	public DoorConfig(File name, float width, float height, Array<File> files, Shades shades) {
		this.name.copyFrom(Dimensions.fromFileName(name.getName()));

        size.x = width;
        size.y = height;
        // Door thickness is fixed at 10.
        size.z = 10;

		Mesh2 back = (Mesh2) ServiceLocator.getLoader().load(AssetDescriptor2.of(name.getAbsolutePath(), false));
		this.back = Mesh2.translate(back.centeredVertices, this.name);

        loadPanels(files);

        shades.materialName = back.name;

        // innerWidth is the width less twice (half the back profile extent minus name.y); for
        // width 1000, extent 40 and name.y 5 it is 970.
        innerWidth = this.size.x - ((Mesh2.computeDimensions(this.back).y / 2) - this.name.y) * 2;
	}

    public void loadPanels(Array<File> files) {
        // Side panels loaded before are cleared only once the first shelf panel is found, so a
        // list without shelf panels keeps the old ones.
        boolean clear = false;

        for (File panel : files) {
            PanelType type = PanelType.defineType(panel.getName());
            if (type != null) {
                int pos = panel.getName().indexOf('.');
                // The extension is dropped before the offset is read from the name; a leading dot
                // keeps the full name.
                String name = pos > 0 ? panel.getName().substring(0, pos) : panel.getName();
                Mesh2 m = (Mesh2) ServiceLocator.getLoader().load(AssetDescriptor2.of(panel.getAbsolutePath(), false));
                InnerArray<Vector32> v = Mesh2.translate(m.centeredVertices, Dimensions.fromFileName(name));
                switch (type) {
                    case SHELF_PANEL:
                    {
                        if (!clear) {
                            clear = true;
                            sidePanels.clear();
                        }
                        // Keyed by material name, so a later panel with the same material replaces
                        // an earlier one.
                        sidePanels.put(m.material.name, v);
                        break;
                    }
                    case FRONT_PANEL:
                    {
                        this.front = v;
                        break;
                    }
                    // Other panel types are ignored.
                    default:
                }
            }
        }
    }

    /**
     * Leaves size and name at zero and the profiles null.
     */
    public DoorConfig() {}
}
