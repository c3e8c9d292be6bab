/*
 * Extends the component factory with listeners that watch component membership and wrap each
 * render pass. Creating a component notifies every listener through onAdd once it is tracked.
 * render brackets the subclass's onRender between listener before and after hooks, and resize
 * forwards the new size to every tracked component. clear disposes the components first, then the
 * listeners, leaving the system with neither.
 */
package app.engine.ecs;

import java.util.List;

import engine.collections.InnerArray;
import app.graphics.batch.RenderContext2;

public abstract class ComponentSystem<Key extends ComponentFactory.TypeKey, Value extends ComponentSystem.ResizableComponent> extends ComponentFactory {

    public static interface ResizableComponent extends Component {

        void onResize (final int width, final int height);
    }

    public static interface Listener<Value extends ResizableComponent> {

        void beforeRender (final InnerArray<Value> components, final RenderContext2 renderContext2, final boolean flipY);

        void afterRender (final InnerArray<Value> components, final RenderContext2 renderContext2, final boolean flipY);

        void onAdd (final Value component);

        void onRemove (final Value component);

        void dispose ();

        /**
         * Pairs a component value with the listener it belongs to.
         */
        public static abstract class ListenerEntry<Value extends ResizableComponent, Parent extends Listener<Value>> {

            public final Value value;
            public final Parent listener;

            public ListenerEntry (Parent parent, Value value) {
                this.value = value;
                this.listener = parent;
            }
        }
    }
    public final List<Listener<Value>> listeners;

    public ComponentSystem () {
        this.listeners = new InnerArray(16);
    }

    @Override
    public Component createComponent (final Creation creation) {
        final ResizableComponent component = (ResizableComponent) super.createComponent(creation);
        for (final Listener<Value> listener : this.listeners) {
            listener.onAdd((Value) component);
        }
        return component;
    }

    @Override
    public void removeComponent (Component c) {
        final ResizableComponent component = (ResizableComponent) c;
        // Listeners receive onRemove after dispose has already run on a tracked component.
        if (this.components.remove(component)) {
            component.dispose();
        }
        for (final Listener<Value> listener : this.listeners) {
            listener.onRemove((Value) component);
        }
    }

    @Override
    public void clear () {
        // Components are disposed before the listeners, so listeners are still present while the
        // components go away.
        super.clear();
        for (final Listener<Value> listener : this.listeners) {
            listener.dispose();
        }
        this.listeners.clear();
    }

    public void render (final RenderContext2 renderContext, final boolean flipY) {
        for (final Listener<Value> listener : this.listeners) {
            listener.beforeRender(components, renderContext, flipY);
        }
        onRender(renderContext, flipY);
        // afterRender runs in reverse order. With listeners A then B, the sequence is A.before,
        // B.before, onRender, B.after, A.after, so each listener undoes its setup in nested order.
        for (int i = this.listeners.size() - 1; i >= 0; i--) {
            this.listeners.get(i).afterRender(components, renderContext, flipY);
        }
    }

    public void resize (int width, int height) {
        for (final ResizableComponent component : (InnerArray<ResizableComponent>) this.components) {
            component.onResize(width, height);
        }
    }

    @Override
    public void onStart () {}

    @Override
    public void onStop () {}

    public abstract void onRender (final RenderContext2 renderContext2, final boolean flipY);
}
