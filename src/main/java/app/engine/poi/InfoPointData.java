/*
 * Node data that adds only the information key, not the information itself.
 */
package app.engine.poi;

import app.engine.model.NodeData;

/**
 * An information point of interest of a model's data file, named by the key of the information it
 * shows.
 */
public class InfoPointData extends NodeData {

    public String key;
}
