package app.scene.widget;

import app.engine.ecs.ComponentSystem;
import app.engine.ecs.Entity;
import app.geom.matrix.Event;
import app.geom.vector2.Vector22;
import app.graphics.batch.Batch;
import app.render.texture.LoadedTexture;

import java.util.HashMap;

public abstract class PositionedComponent<Option extends Scene2D.Key>
        implements ComponentSystem.ResizableComponent {

    private final HashMap<Integer, LoadedTexture> textures = new HashMap<>();
    public Vector22 bounds = new Vector22();
    public boolean visible = true;

    public PositionedComponent(Entity entity) {
    }

    // Each type name gets its own bit; a name registered before returns its existing bit.
    @SuppressWarnings("unchecked")
    public static <Option extends Scene2D.Key> long registerType(String typeName, Scene2D.Factory<Option> factory) {
        int index = Scene2D.typeNames.indexOf(typeName);
        if (index < 0) {
            // The new bit is the name's index, as a repeat name returns. Past 64 names the shift
            // wraps and bits repeat.
            long bit = 1L << Scene2D.typeNames.size;
            Scene2D.typeNames.add(typeName);
            Scene2D.factories.put(bit, factory);
            return bit;
        }
        return 1L << index;
    }

    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void onResize(int width, int height) {
    }

    @Override
    public void attach(Event evt) {
    }

    @Override
    public void start() {
        // Starting shows the component and stopping hides it.
        this.visible = true;
    }

    @Override
    public void stop() {
        this.visible = false;
    }

    @Override
    public final int getTypeId() {
        return Scene2D.typeId;
    }

    @Override
    public void reset() {
    }

    @Override
    public void dispose() {
    }

    public void setPosition(float x, float y) {
        bounds.x = x;
        bounds.y = y;
    }

    public abstract Vector22 getSize();

    public abstract boolean contains(float x, float y);

    public abstract void drawShape(Batch context);

    public abstract void draw(Batch context);
}
