/*
 * Runs the 2D overlay widgets as one component system. A registry factory creates the Scene2D
 * instance, and spawn builds each widget by looking up the widget factory stored under the bit its
 * Key carries (bits come from PositionedComponent.registerType). Every render draws all visible
 * widgets through the Batch service, which must be an OverlayRenderer: first a shape pass, then a
 * sprite pass, each with alpha blending. The projection is set to the viewport size at
 * construction and again on resize, and clear disposes the shape renderer and sprite batch.
 */
package app.scene.widget;

import app.render.component.ComponentMeta;
import app.render.component.ComponentSpec;
import engine.collections.InnerArray;
import app.engine.ecs.Component;
import app.engine.ecs.ComponentFactory;
import app.engine.ecs.ComponentRegistry;
import app.engine.ecs.ComponentSystem;
import app.engine.ecs.Entity;
import app.input.ClickSettings;
import app.graphics.batch.Batch;
import app.graphics.batch.RenderContext2;
import app.graphics.TypeMismatchException;
import render.pbr.shaders.CursorUtils;
import app.render.renderer.OverlayRenderer;

import java.util.HashMap;

public class Scene2D extends ComponentSystem<Scene2D.Key, PositionedComponent> {
    /**
     * Registered once when the class loads; each factory call yields a new Scene2D, and Key plus
     * every widget's getTypeId report this same id.
     */
    public final static int typeId =
            ComponentRegistry.registerFactory(new ComponentRegistry.Factory() {
                @Override
                public ComponentFactory create(ComponentSpec decl, ComponentMeta resolver) {
                    return new Scene2D();
                }
            });

    /**
     * Keyed by the single-bit values registerType hands out, so a Key's factoryId finds its widget
     * factory directly.
     */
    public final static HashMap<Long, Factory> factories = new HashMap<>();
    /**
     * A name's position in this list is the bit position of its type key.
     */
    public final static InnerArray<String> typeNames = new InnerArray<String>(16);

    public final Batch context;

    public Scene2D() {
        // The context is cast to OverlayRenderer throughout this class, so the service registered
        // for Batch must be one.
        this.context = CursorUtils.resolve(Batch.class);
        OverlayRenderer render = (OverlayRenderer) this.context;

        ClickSettings clickSettings = (ClickSettings) CursorUtils.getClickSettings();

        final float vpWidth = clickSettings.getWidth();
        final float vpHeight = clickSettings.getHeight();
        // An orthographic projection sized to the viewport lets widget bounds be given in pixels;
        // for example, a 1280x720 viewport maps x from 0 to 1280 across the screen.
        render.matrix.setToOrtho2D(0, 0, vpWidth, vpHeight);
        render.shapeRenderer.setProjectionMatrix(render.matrix);
        render.spriteBatch.setProjectionMatrix(render.matrix);
    }

    @Override
    public void clear() {
        // The base class clears its components first; the renderers disposed next are unusable
        // afterwards, so a cleared system should not render again.
        super.clear();
        OverlayRenderer render = (OverlayRenderer) this.context;
        render.shapeRenderer.dispose();
        render.spriteBatch.dispose();
    }

    @Override
    public int getTypeId() {
        return Scene2D.typeId;
    }

    @Override
    public Component spawn(Entity entity, ComponentFactory.TypeKey key) {
        // Assumes every key routed here is a Scene2D.Key; an id with no registered factory yields
        // null rather than an error.
        Key typeKey = (Key) key;
        return factories.containsKey(typeKey.factoryId) ? factories.get(typeKey.factoryId).create(entity, typeKey) : null;
    }

    @Override
    public void onRender(RenderContext2 _ignore, boolean paused) {
        try {
            // Shapes are drawn first so that textures and text from the sprite pass land on top of
            // outlines and backgrounds.
            context.beginShapes();
            // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
            ((OverlayRenderer) this.context).renderContext.setBlending(true, 770, 771);
            for (PositionedComponent comp : (InnerArray<PositionedComponent>) components) {
                if (comp.isVisible()) {
                    comp.drawShape(context);
                }
            }
            context.endShapes();

            context.beginSprites();
            // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA
            ((OverlayRenderer) this.context).renderContext.setBlending(true, 770, 771);
            for (PositionedComponent comp : (InnerArray<PositionedComponent>) components) {
                if (comp.isVisible()) {
                    comp.draw(context);
                }
            }
            context.endSprites();
        } catch (TypeMismatchException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void resize(final int width, final int height) {
        super.resize(width, height);
        OverlayRenderer render = (OverlayRenderer) this.context;
        // Keeps the projection matched to the new size so pixel coordinates still span the whole
        // viewport.
        render.matrix.setToOrtho2D(0, 0, width, height);
        render.shapeRenderer.setProjectionMatrix(render.matrix);
        render.spriteBatch.setProjectionMatrix(render.matrix);
    }

    public interface Factory<K extends Key> {
        public PositionedComponent<K> create(Entity entity, K spec);
    }

    /**
     * Carries Scene2D's type id so the component system routes it here, while factoryId picks the
     * widget kind.
     */
    public static class Key extends ComponentFactory.TypeKey {
        public final Long factoryId;

        public Key(Long factoryId) {
            super(Scene2D.typeId);
            this.factoryId = factoryId;
        }
    }
}
