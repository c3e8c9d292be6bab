package app.flooring.scene;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.render.scene.Representation3D;

/**
 * Links a low-level object (here: SimpleObj) to a rendering component (here: whatever implements Representation3D).
 *
 * @param <T> Type of the rendering component.
 */
public class ComponentHolder<T extends Representation3D> extends SimpleObj {

	/**
	 * @param sceneRoot Entity that parents this one.
	 */
	public ComponentHolder (BasicObj sceneRoot) {
		// Registers this holder under the given object in the scene tree.
		super(sceneRoot);
	}

}
