/*
 * Base for a per-type component system. It builds components through the subclass's spawn, tracks
 * each one it builds, and disposes them on removal or clear. attachTo acts only when the key's
 * type id matches the factory's, so one key can be offered to many factories and only the matching
 * one attaches a component.
 */
package app.engine.ecs;

import engine.collections.InnerArray;

public abstract class ComponentFactory {

    public static class Creation<Key> {

        public final Key key;
        public final Entity entity;

        public Creation (Key key, Entity entity) {
            this.key = key;
            this.entity = entity;

        }
    }

    public static abstract class TypeKey {

        public final Integer typeId;

        public TypeKey (Integer typeId) {
            this.typeId = typeId;
        }
    }

    public final InnerArray components;

    public ComponentFactory () {
        this.components = new InnerArray(16);
    }

    public abstract void onStart ();

    public abstract void onStop ();

    public abstract int getTypeId ();

    public abstract Component spawn (Entity entity, TypeKey key);

    /**
     * The new component is tracked here before it is returned, so later clear, update and
     * removeComponent calls reach it.
     */
    public Component createComponent (final Creation creation) {
        final Component component = this.spawn(creation.entity, (TypeKey) creation.key);
        this.components.add(component);
        return component;
    }

    public void attachTo (Entity entity, TypeKey key) {
        // key.typeId is an Integer unboxed for comparison with the int, so a null typeId throws
        // NullPointerException.
        if (key.typeId == this.getTypeId()) {
            final Component component = this.createComponent(new Creation(key, entity));
            entity.addNewComponent(component);
        }
    }

    public void removeComponent (Component component) {
        // Dispose runs only when remove reports the component was tracked, so an untracked
        // component is left alone.
        if (this.components.remove(component)) {
            component.dispose();
        }
    }

    public void clear () {
        for (final Component lc : (InnerArray<Component>) this.components) {
            lc.dispose();
        }
        this.components.clear();
    }

    /**
     * Resets every tracked component on each call.
     */
    public void update () {
        for (final Component light : (InnerArray<Component>) this.components) {
            light.reset();
        }
    }

}
