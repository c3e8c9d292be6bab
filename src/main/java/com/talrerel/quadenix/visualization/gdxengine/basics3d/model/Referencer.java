/*
 * Keeps a lazily created, shared registry of pickable SimpleObj instances and PhysicBody
 * instances, and answers picking queries against them. pickObj first runs each object's 2D test.
 * Only if that finds nothing does it cast a camera ray and collect the ray hits, and the results
 * come back in a Ticket ordered by RayConfig cutoff. pickBody casts a given ray against the body
 * list and returns the nearest hit. setCameraProvider must be called before pickObj casts a ray,
 * and removeAll or deleteInstance drops the singleton so the next getInstance starts empty.
 */
package com.talrerel.quadenix.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import app.flooring.poi.BasePoint;
import collision.obb.OrientedBoundingBox;
import app.input.ClickSettings;
import app.engine.scene.view.gdx.engine.CameraProvider;
import app.render.shader.wrapper.RenderContext2.RayConfig;
import render.pbr.shaders.CursorUtils;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Referencer {

    /**
     * Created on the first getInstance call; null again after deleteInstance or removeAll.
     */
    public static Referencer instance;
    /**
     * Copy-on-write lists let the picking loops iterate over a snapshot while objects are added or
     * removed.
     */
    public final CopyOnWriteArrayList<SimpleObj> pickableArrayList = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<PhysicBody> physicBodyArrayList = new CopyOnWriteArrayList<>();
    public CameraProvider cameraProvider;


    public static void addBody(PhysicBody physicBody) {
        final OrientedBoundingBox obb = physicBody.getWorldBoundingBox();
        // A body is stored once, and only if its world box is valid at the time it is added; the
        // log line reports the count either way.
        if (!getInstance().physicBodyArrayList.contains(physicBody) && obb.isValid()) getInstance().physicBodyArrayList.add(physicBody);

        Gdx.app.debug("Body Ref count +", String.valueOf(getInstance().physicBodyArrayList.size()));
    }

    public static void clear() {
        getInstance().pickableArrayList.clear();
    }

    public static void clearBodies() {
        getInstance().physicBodyArrayList.clear();
    }

    public static void deleteInstance() {
        if (instance != null) {

            instance.physicBodyArrayList.clear();
            instance.pickableArrayList.clear();
            instance = null;
        }
    }

    /**
     * Case-insensitive name lookup that returns the first match in registration order and throws,
     * rather than returning null, when nothing matches.
     */
    public static Pickable get(String name) throws UnreferencedObjectException {
        for (Pickable pickable : getInstance().pickableArrayList)
            if (pickable.getName().equalsIgnoreCase(name)) {
                return pickable;
            }
        throw new UnreferencedObjectException(name);
    }

    public static PhysicBody getBody(String name) throws UnreferencedObjectException {
        for (PhysicBody obj : getInstance().physicBodyArrayList)
            if (obj.getName().equalsIgnoreCase(name)) {
                return obj;
            }
        throw new UnreferencedObjectException(name);
    }

    public static Referencer getInstance() {
        if (instance == null) {
            instance = new Referencer();
        }
        return instance;
    }

    /**
     * Adds to the ticket the objects picked in 2D at the given screen position.
     *
     * @param ticket     ticket receiving the picked objects
     * @param screenX    mouse position X
     * @param screenY    mouse position Y
     * @param selectMode whether only selectable objects can be picked
     */
    private void pickObj2D(Ticket ticket, float screenX, float screenY, boolean selectMode) {
        // Init
        final float bottomLeftOriginY = ((ClickSettings) CursorUtils.getClickSettings()).getHeight() - screenY;
        // Screen Y counts from the top, but the 2D test expects a bottom-left origin: with a
        // height of 800, screenY 100 becomes 700.
        final Vector2 mouseCursorPosition = new Vector2(screenX, bottomLeftOriginY);
        for (final SimpleObj obj : pickableArrayList) {
            // Without selectMode every object is tested; with it, only selectable ones are.
            if ((selectMode && obj.isSelectable()) || !selectMode) {
                if (obj.get2DPick(mouseCursorPosition)) {
                    // Every hit goes under the same DEFAULT key, so each later hit replaces the
                    // earlier one and the ticket holds at most one object, the last match in list
                    // order.
                    ticket.objSortedMap.put(RayConfig.DEFAULT, obj);
                }
            }
        }
    }

    /**
     * Remove all objects from the scene.
     */
    public static void removeAll() {
        // Each object's own remove runs before the lists are cleared; the loop walks a snapshot,
        // so changes made to the list meanwhile do not disturb it.
        for (Pickable pickable : getInstance().pickableArrayList) {
            pickable.remove();
        }
        clear();
        clearBodies();
        // Dropping the instance also drops cameraProvider, so setCameraProvider must be called
        // again on the next instance.
        instance = null;
    }

    public static void removeBody(PhysicBody physicBody) {
        getInstance().physicBodyArrayList.remove(physicBody);
        Gdx.app.debug("Body Ref count -", String.valueOf(getInstance().physicBodyArrayList.size()));
    }

    /**
     * Save a link to the object.
     *
     * @param obj object to save
     */
    public static void set(SimpleObj obj) {
        if (!getInstance().pickableArrayList.contains(obj)) {
            getInstance().pickableArrayList.add(obj);
        }
        Gdx.app.debug("Obj Ref count +", String.valueOf(getInstance().pickableArrayList.size()));
    }

    public static void unset(SimpleObj obj) {
        getInstance().pickableArrayList.remove(obj);
        Gdx.app.debug("Obj Ref count -", String.valueOf(getInstance().pickableArrayList.size()));
    }

    /**
     * Refresh all the objects contained in {@link #pickableArrayList}.
     */
    public static void updateAllObjects() {
        getInstance().updateAllRefObjs();
    }

    public CopyOnWriteArrayList<PhysicBody> getBodyList() {
        return physicBodyArrayList;
    }

    public PhysicBody pickBody(Ray ray, PhysicBody mobile) {
        // Init
        final Iterator<PhysicBody> iterator = physicBodyArrayList.iterator();
        final TreeMap<Float, Pickable> collidedBodies = new TreeMap<>();
        final Vector3 intersection = new Vector3();

        while (iterator.hasNext()) {
            Pickable obj;
            obj = iterator.next();

            // When the moving body is a composed object, a composed body that has a parent is
            // tested as that parent, so the whole group counts as one hit and is skipped when it
            // is the mobile itself.
            if (obj instanceof ComposedObj) {
                final BasicObj composedMine = (ComposedObj) obj;
                if (composedMine.getParent() != null && mobile instanceof ComposedObj) {
                    obj = composedMine.getParent();
                }
            }
            
            // The moving body never picks itself.
            if (obj == mobile) {
                continue;
            }
            
            final OrientedBoundingBox obb = obj.getWorldBoundingBox();

            if (obb == null) {
                continue;
            }

            if (obb.intersectsRay(ray, intersection)) {
                // The squared distance from the ray origin to the hit point keys the map: a hit at
                // (3,4,0) from the origin gets 25, and equal distances overwrite each other.
                final float dst2 = ray.origin.cpy().sub(intersection).len2();
                collidedBodies.put(dst2, obj);
            }
        }
        if (!collidedBodies.isEmpty()) {
            // The smallest key is the nearest hit; null means the ray hit nothing.
            final float key = collidedBodies.firstKey();
            return (PhysicBody) collidedBodies.get(key);
        }
        return null;
    }

    /**
     * Check if a mouse click collides with a simple object.
     *
     * @param screenX mouse position X
     * @param screenY mouse position Y
     * @return Ticket
     */
    public Ticket pickObj(float screenX, float screenY, boolean selectMode) {
        final Ticket ticket = new Ticket();
        
        pickObj2D(ticket, screenX, screenY, selectMode);
        // A 2D hit ends the pick without casting a ray.
        if (!ticket.isEmpty()) {
            return ticket;
        }
        
        // Needs cameraProvider to have been set through setCameraProvider.
        final Ray ray = cameraProvider.camera.getPickRay(screenX, screenY);
        
        
        // Scroll all objects
        for (final SimpleObj obj : pickableArrayList) {
            if (selectMode && !obj.isSelectable()) {
                continue;
            }
            
            // BasePoint objects are left out of the ray pass.
            if (obj instanceof BasePoint) {
                continue;
            }
            
            final RayConfig rayConfig = obj.intersect(ray);
            // Only enabled results count as hits; hits with equal cutoff share a key, so the later
            // one replaces the earlier one.
            if (rayConfig.isEnabled()) {
                ticket.objSortedMap.put(rayConfig, obj);
            }
        }
        return ticket;
    }

    public void setCameraProvider(CameraProvider pCameraProvider) {
        cameraProvider = pCameraProvider;
    }

    /**
     * Refresh all the objects contained in {@link #pickableArrayList}.
     */
    public void updateAllRefObjs() {
        for (final Pickable pickable : pickableArrayList) {
            // Passes the current cameraProvider, which stays null until setCameraProvider is
            // called.
            pickable.update(cameraProvider);
        }
    }

    public static class Ticket {

        /* ******************************************************* *
			STATIC
		 * ******************************************************* */

        public static int compareIntersections(RayConfig a, RayConfig b) {
            return Float.compare(a.cutoff, b.cutoff);
        }

        /**
         * Keys are ordered by cutoff, ascending, so the first entry has the smallest cutoff.
         */
        public final SortedMap<RayConfig, SimpleObj> objSortedMap = new TreeMap<>(Ticket::compareIntersections);

        public void deleteFirstObj() {
            // Drops the entry with the smallest cutoff so callers can step to the next hit; the
            // map must not be empty, because firstKey throws on an empty TreeMap.
            objSortedMap.remove(objSortedMap.firstKey());
        }

        public Iterable<SimpleObj> intersectedSimpleObj() {
            return objSortedMap.values();
        }

        /**
         * @return wether this {@link Ticket} is empty, containing no objSortedMap
         */
        public boolean isEmpty() {
            return objSortedMap.isEmpty();
        }

        public TicketEntry object() {
            // Pairs the smallest-cutoff key with its object, or returns null when there are no
            // hits.
            return objSortedMap.isEmpty() ? null : new TicketEntry(objSortedMap.firstKey(), objSortedMap.values().iterator().next());
        }

        public final static class TicketEntry {

            public SimpleObj getIntersectedObj() {
                return intersectedObj;
            }

            public RayConfig getIntersection() {
                return intersection;
            }

            public final RayConfig intersection;
            public final SimpleObj intersectedObj;

            /**
             * Private constructor; entries are created by Ticket.object.
             */
            private TicketEntry(RayConfig intersection, SimpleObj intersectedObj) {
                super();
                this.intersection = intersection;
                this.intersectedObj = intersectedObj;

            }
        }

    }

}
