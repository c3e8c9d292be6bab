/*
 * Process-wide registry that turns registered factory callbacks into live component systems and
 * wires entities to them. registerFactory stores a callback whose list index serves as the type
 * id. getOrCreateSystem builds the system for that id once and caches it in systems. createEntity
 * offers a new EntityMap to every cached system, and detachAll pulls each system's component off
 * an entity and hands it back for disposal. A system receives entities only after
 * getOrCreateSystem has created it.
 */
package app.engine.ecs;

import java.util.List;

import app.render.component.ComponentMeta;
import app.render.component.ComponentSpec;
import engine.collections.InnerArray;
import render.pbr.shaders.CursorUtils;

public class ComponentRegistry {

    public static ComponentRegistry instance;

    public static final List<Factory> factories = new InnerArray<Factory>(16);
    public final ComponentSpec typeIndex = CursorUtils.resolve(ComponentSpec.class);
    public final ComponentMeta typeLookup = CursorUtils.resolve(ComponentMeta.class);
    public final InnerArray<ComponentFactory> systems = new InnerArray(16);

    public static ComponentRegistry getInstance () {
        if (null == ComponentRegistry.instance) {
            ComponentRegistry.instance = new ComponentRegistry();
        }
        return ComponentRegistry.instance;
    }

    public static Entity createEntity (final ComponentFactory.TypeKey key) {
        final ComponentRegistry registry = ComponentRegistry.getInstance();
        final Entity entity = new EntityMap();
        return registry.attachSystems(entity, key);
    }

    /**
     * The returned index is the type id that getOrCreateSystem later uses to find this callback,
     * so registration order fixes the ids.
     */
    public static int registerFactory (Factory factory) {
        ComponentRegistry.factories.add(factory);
        return ComponentRegistry.factories.size() - 1;
    }

    public static void detachAll (Entity entity) {
        // The component is fetched before removal because removeComponent only reports whether it
        // was present, not what it held.
        for (final ComponentFactory systemFactory : getInstance().systems) {
            final Component component = entity.getComponent(systemFactory.getTypeId());
            if (entity.removeComponent(systemFactory.getTypeId())) {
                systemFactory.removeComponent(component);
            }
        }
    }

    /**
     * Scans cached systems by type id first; only on a miss does it build one from the factory at
     * index typeId and cache it.
     */
    public ComponentFactory getOrCreateSystem (Integer typeId) {
        for (final ComponentFactory systemFactory : this.systems) {
            if (systemFactory.getTypeId() == typeId) {
                return systemFactory;
            }
        }
        final ComponentFactory systemFactory = ComponentRegistry.factories.get(typeId).create(this.typeIndex, this.typeLookup);
        this.systems.add(systemFactory);
        return systemFactory;
    }

    /**
     * Every cached system sees the key, but only the one whose type id matches attaches a
     * component.
     */
    public Entity attachSystems (final Entity entity, final ComponentFactory.TypeKey key) {
        for (final ComponentFactory factory : this.systems) {
            factory.attachTo(entity, key);
        }
        return entity;
    }

    public interface Factory {

        ComponentFactory create (ComponentSpec index, ComponentMeta lookup);
    }
}
