/*
 * A blending attribute that holds a list of shapes; its name is made unique by a suffix taken from
 * a counter shared by all instances.
 */
package app.render.attribute;

import app.shape.Shape;
import app.render.shader.Renderer;
import engine.collections.InnerArray;
import app.util.ResourceHelper;

import java.util.Collection;

public class IndexedAttribute extends Attribute2{
    /**
     * Shared by every instance. Each construction reads the current value and then increments it,
     * so two attributes built from the same key still get different names.
     */
    public static int nextId;
    public final InnerArray<Shape> attributes = new InnerArray<Shape>(16);

    public IndexedAttribute(String key, Shape ... values){
        super(ResourceHelper.newBuilderTwoStrings(key, "_").append(nextId++).toString(), Renderer.class, true);

        attributes.appendArray(values);
    }

    @Override
    public Attribute2 withName(String newName){
        // The new name does not stay as given: the constructor appends the separator and a fresh
        // id to it.
        return new IndexedAttribute(newName, attributes);
    }

    public IndexedAttribute(String key, Collection<Shape> values){
        super(ResourceHelper.newBuilderTwoStrings(key, "_").append(nextId++).toString(), Renderer.class, true);
        attributes.addAll(values);
    }
}
