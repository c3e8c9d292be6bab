/*
 * Holds the two lists that MaterialInfoSerializer fills and writes. Both start empty, so a file
 * missing either key still gives an empty list rather than null.
 */
package app.quadenix.engine.base.material;

import com.badlogic.gdx.utils.Array;

import app.engine.poi.ConfigPointData;
import app.engine.poi.InfoPointData;

/**
 * The points of interest read from a model's data file, configuration points and information
 * points.
 */
public class MaterialInfo {

    public Array<ConfigPointData> configPoints = new Array<>();
    public Array<InfoPointData> infoPoints = new Array<>();
}
