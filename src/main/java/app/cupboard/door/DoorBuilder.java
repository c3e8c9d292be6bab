/*
 * Base builder for door structures. build creates a back panel and a side panel, asks the subclass
 * for the handles, then adds two roulettes from one model shared by every builder. Every part is a
 * child of the given parent. The panels take the rail name as material and the DoorConfig profiles
 * as outlines.
 */
package app.cupboard.door;

import app.cupboard.PanelObj;
import engine.collections.InnerArray;
import app.flooring.poi.BackedUpProductObj;
import app.flooring.poi.Furniture2;
import app.render.attribute.ModelAsset;
import app.model.source.BinaryModelSource;
import app.render.mesh.Mesh2;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Pickable;

public abstract class DoorBuilder {

	/**
	 * Loaded once when the class is initialised; both roulettes of every door reuse it.
	 */
	public static final ModelAsset rouletteModel = ModelAsset.load("3d/profiles/parts/roulettes.g3dj", new BinaryModelSource<>(null), true);
	
	public void build(Furniture2 parent, DoorConfig config, DoorConfig.Options options) {

		createBackPanel(parent, config, options);
		createSidePanel(parent, config, options);
		InnerArray<BasicObj> handles = createHandles(parent, config, options);
		
		for (BasicObj handle : handles) {
			float x = -(config.innerWidth * 0.5f); 
			float y = config.size.y * 0.5f; 
			handle.setPosition(x, y, 0, true);
		}
		
		// width is half the Y extent of the back profile, and height is the offset parsed from the
		// back profile's file name.
		float width = Mesh2.computeDimensions(config.back).y * 0.5f;
		float height = config.name.y;
		float doorWidth = config.innerWidth;
		float doorHeight = config.size.y;
		
		Pickable roulette;
		InnerArray<Pickable> roulettes = new InnerArray<>(16);
		roulette = new BackedUpProductObj(parent, rouletteModel);
		Pickable roulette2 = new BackedUpProductObj(parent, rouletteModel);
		
		/* Rotation des roulettes de 180° */
		roulette.setRotation(Vector3.Y, 180, true);
		roulette2.setRotation(Vector3.Y, 180, true);

		/* Position en x : à 50 du bord de la porte, décalée du profil arrière */
		float x1 = -(doorWidth*0.5f) + 50f + ((width + height) * 2 * 0.5f);
		// Roulettes sit 50 in from each door edge, plus width + height. Door width 1000, width 20
		// and height 5 give x1 = -500 + 50 + 25 = -425 and x2 = 425.
		float x2 = (doorWidth*0.5f) - 50f - ((width + height) * 2 * 0.5f);
		
		/* Position en y : en bas de la porte */
		float y = -(doorHeight*0.5f);
		
		/* Position en z : décalage de -5 */
		float z = -5;
		roulette.setPosition(x1, y, z, true);
		roulette2.setPosition(x2, y, z, true);
		
		roulettes.add(roulette);
		roulettes.add(roulette2);
		
		// Each roulette is then set to the same point the handles use, (-innerWidth/2, size.y/2,
		// 0).
		for (Pickable block : roulettes) {
			float x = -(config.innerWidth * 0.5f); 
			float blockY = config.size.y * 0.5f; 
			block.setPosition(x, blockY, 0, true);
		}
		
	}
	
	public abstract InnerArray<BasicObj> createHandles(Furniture2 parent, DoorConfig config, DoorConfig.Options options);


	public PanelObj createBackPanel(Furniture2 parent, DoorConfig config, DoorConfig.Options options) {
		// The back panel takes the door height as its width and the inner width as its height. It
		// uses the back profile as the bottom outline and its X mirror as the top outline.
		PanelObj panel = new PanelObj(
				parent,
				config.size.y,
				config.innerWidth,
				config.back,
				Mesh2.mirror(config.back, Mesh2.MirrorAxis.MIRROR_MODE_X),
				options.railName,
				false,
                null
				);
		panel.setPosition(0, 0, 0, false);
		panel.setRotation(Vector3.Y, 90f, true);
		panel.setRotation(Vector3.X, -90f, true);
		return panel;
	}
		
	public PanelObj createSidePanel(Furniture2 parent, DoorConfig config, DoorConfig.Options options) {
		// The side panel width removes the back profile's Y extent on both sides: size.x 1000 and
		// extent 40 give 920.
		PanelObj panel = new PanelObj(
				parent,
				config.size.x - (Mesh2.computeDimensions(config.back).y * 2),
				config.size.y,
				config.front,
				Mesh2.mirror(config.front, Mesh2.MirrorAxis.MIRROR_MODE_X),
				options.railName,
				false,
                null);
		panel.setPosition(-config.innerWidth * 0.5f, config.size.y * 0.5f, 0, true);
		panel.setRotation(Vector3.Y.cpy(), -90f, true); // on applique la rotation uniquement en Y
		return panel;
	}

}
