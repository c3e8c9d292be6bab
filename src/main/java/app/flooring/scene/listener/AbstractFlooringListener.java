package app.flooring.scene.listener;

import app.flooring.scene.FlooringListener;
import app.quadenix.room.layout.ViewerEngine;
import app.tracking.ChangeKind;
import app.tracking.Piece;

/**
 * Describes the methods for a FlooringListener that updates planes in some way.
 */
public abstract class AbstractFlooringListener implements FlooringListener {

	/**
	 * Does nothing by default.
	 */
	public void start () {

	}

	/**
	 * Notifies a change of a plane.
	 *
	 * @param plane
	 * @param changeType
	 */
	public abstract void update (Piece plane, ChangeKind changeType);

	/**
	 * Declares the world the flooring items live in.
	 *
	 * @param scene
	 */
	public void setWorld (ViewerEngine scene) {

	}

	/**
	 * Applies the latest changes.
	 */
	public void flush () {

	}

}
