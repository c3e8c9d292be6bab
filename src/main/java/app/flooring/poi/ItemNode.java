package app.flooring.poi;

import com.badlogic.gdx.math.Vector3;

/**
 * A Flooring item. It's often a piece of furniture, but not necessarily - it's whatever you plan to install in the room.
 */
public class ItemNode extends Furniture2 {

	// -- Attributes --

	/**
	 * A unique identifier for the model or product type.
	 */
	public final String code;

	// -- Methods --

	/**
	 * Initializes an item with the options of its parent.
	 *
	 * @param parent
	 * @param id
	 * @param code
	 * @param name
	 * @param type
	 */
	public ItemNode (Furniture2 parent, long id, String code, String name, FurnitureType type) {
		// Inherits the parent's options, so parent must not be null.
		super(parent, id, name, type, parent.options);
		this.code = code;
	}

	@Override
	public ItemNode getAnchorParent () {
		// An item is always its own anchor parent.
		return this;
	}

	@Override
	public Vector3 getAnchorMax () {
		return offset;
	}

	@Override
	public Furniture2 asMovable () {
		// Walks up parents until a root item is found; a chain with no root ends at a parent that
		// is not an ItemNode.
		if (root) {
			return this;
		}
		return getParent().asMovable();
	}

	public boolean visible;

	public boolean locked;
	public boolean pinned;
	public boolean root;

	public int index2;

	public void clearDebugFlag () {
		poiState.debugFlag = false;
	}

}
