package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import app.render.attribute.Attribute2;

/**
 * A scene object whose materials take shading attributes (textures, colours, blending values);
 * composed objects hand the attributes down to their shadable children.
 */
public interface Shadable {

    /**
     * Sets the attribute on every material, adding it where it is missing.
     */
    <Data> void createAttribute(Attribute2 attribute, Data value);

    /**
     * Sets the attribute on one material, adding it where it is missing.
     */
    <Data> void createAttribute(String materialId, Attribute2 attribute, Data value);

    /**
     * Sets the attribute on one material only where it exists already.
     */
    <Data> void updateAttribute(String materialId, Attribute2 attribute, Data value);
}
