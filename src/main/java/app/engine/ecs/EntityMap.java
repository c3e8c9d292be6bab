/*
 * Entity backed by a HashMap from type id to component, so an entity holds at most one component
 * per type.
 */
package app.engine.ecs;

import java.util.HashMap;

public class EntityMap implements Entity {

    public final HashMap<Integer, Component> components;

    public EntityMap () {
        this.components = new HashMap<>();
    }

    @Override
    public void addNewComponent (Component component) {
        // A second component with the same type id replaces the first in the map without disposing
        // it.
        this.components.put(component.getTypeId(), component);
    }

    @Override
    public <ComponentType extends Component> ComponentType getComponent (int typeId) {
        // Unchecked cast: a null is returned for an absent id, and a type mismatch surfaces as
        // ClassCastException where the caller assigns the result.
        Object component = this.components.get(typeId);
        return (ComponentType) component;
    }

    /**
     * Reports whether a component was present; its system disposes it (ComponentRegistry.detachAll).
     */
    @Override
    public boolean removeComponent (int typeId) {
        Component component = this.components.remove(typeId);
        return component != null;
    }

    @Override
    public <ComponentType extends Component> ComponentType requireComponent (int typeId) {
        Component component = this.components.get(typeId);
        // Unlike getComponent, an absent id fails here instead of yielding null.
        if (null == component) {
            throw new MissingComponentException("Component is missing !");
        }
        return (ComponentType) component;
    }

}
