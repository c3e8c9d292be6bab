package app.engine.poi;

import java.util.ArrayList;

import app.engine.model.NodeData;

/**
 * A configuration point of interest of a model's data file: where it sits and which anchors it
 * offers accessories for.
 */
public class ConfigPointData extends NodeData {

    /**
     * Anchors the point offers accessories for; empty for a point that only changes shades.
     */
    public ArrayList<String> anchorIds = new ArrayList<>();

    /**
     * Whether the point was stored with the project rather than read from the model.
     */
    public boolean stored;

    /**
     * Whether accessories must match the anchor exactly.
     */
    public boolean strictMatch;
}
