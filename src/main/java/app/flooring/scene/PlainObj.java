package app.flooring.scene;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

/**
 * A SimpleObj without a parent.
 */
public class PlainObj extends SimpleObj {

	/**
	 * Passes a null parent so the object has no parent.
	 */
	protected PlainObj () {
		super(null);
	}

}
