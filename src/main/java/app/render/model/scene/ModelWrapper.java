/*
 * Exposes a ModelComponent's instance as a SceneProvider for bounds, hull, material-center and ray
 * queries. The constructor and translate build the oriented bounds by walking every node
 * recursively and merging the enabled, non-shadow parts in node global space; getBounds applies
 * the instance transform only when it is called. The vertex hull and the per-material centers are
 * computed on first request and cached in cachedVertices and centerCache. translate clears both
 * caches after moving the nodes, so later queries rebuild them from the new positions.
 */
package app.render.model.scene;

import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;

import app.engine.bounds.Bounds;
import app.engine.bounds.BoundingBox2;
import app.geom.vector3.Vector32;
import app.render.provider.SceneProvider;
import app.render.shader.wrapper.RenderContext2;
import app.ui.picking.RayPicker;
import collision.obb.Hull;
import collision.obb.OrientedBounds;

import java.util.HashMap;
import java.util.Map;

public class ModelWrapper implements SceneProvider {

    /**
     * Maps a material id to its picked center, in the same space as the mesh bounds;
     * getMaterialCenter fills it and translate clears it.
     */
    public final Map<String, Vector32> centerCache = new HashMap<>();
    /**
     * Held in node global space, without the instance transform; getBounds and rayTest add that
     * transform to a new copy.
     */
    public final OrientedBounds bounds;
    public final ModelComponent model;

    public ModelWrapper(ModelComponent model) {
        this.model = model;

        BoundingBox nodeBounds = new BoundingBox();
        this.bounds = new OrientedBounds();

        for (int i = 0, n = model.instance.nodes.size; i < n; i++) {
            Node node = model.instance.nodes.get(i);
            expandBounds(node, nodeBounds);
        }
        this.bounds.fromBox(nodeBounds);
    }

    /**
     * Merges into box every enabled part of this node and its descendants, skipping parts whose
     * material id matches the shadow material ignoring case. extendBoundingBox uses
     * node.globalTransform, so the node transforms must already be up to date.
     */
    public static BoundingBox expandBounds(Node node, BoundingBox box) {
        for (int i = 0, n = node.parts.size; i < n; i++) {
            NodePart part = node.parts.get(i);
            if (!part.enabled) continue;

            // shadow geometry does not count towards the model bounds
            if (part.material.id.equalsIgnoreCase("Material__Shadow")) continue;

            MeshPart meshPart = part.meshPart;
            meshPart.mesh.extendBoundingBox(box, meshPart.offset, meshPart.size, node.globalTransform);
        }

        for (int i = 0, n = node.getChildCount(); i < n; i++) {
            Node child = node.getChild(i);
            expandBounds(child, box);
        }
        return box;
    }

    /**
     * Appends the world-space positions of every enabled, non-shadow part of the node and its
     * descendants to coll.points. Whenever coll holds at least four points, the hull is rebuilt,
     * so it grows node by node.
     */
    public static Hull collectVertices(Node node, Hull coll) {
        Array<Vector3> points = new Array<>();
        for (int i = 0, n = node.parts.size; i < n; i++) {
            NodePart part = node.parts.get(i);
            if (!part.enabled) continue;
            if (part.material.id.equalsIgnoreCase("Material__Shadow")) continue;

            MeshPart meshPart = part.meshPart;
            float[] vertices = meshPart.mesh.getVertices(new float[meshPart.mesh.getVertexSize() / 4 * meshPart.mesh.getNumVertices()]);
            // getVertexSize is in bytes, so dividing by 4 gives the number of floats per vertex;
            // the first three floats of each vertex are read as its position.
            int stride = meshPart.mesh.getVertexSize() / 4;
            int numIndices = meshPart.mesh.getNumIndices();
            short[] indices = new short[numIndices];
            if (numIndices > 0) meshPart.mesh.getIndices(indices);
            // Indexed meshes reuse vertices, so each vertex of a part is added only once.
            boolean[] seen = new boolean[meshPart.mesh.getNumVertices()];
            for (int k = meshPart.offset; k < meshPart.offset + meshPart.size; k++) {
                // The mask reads the stored short as unsigned, so a stored -1 becomes index 65535
                // rather than a negative array index.
                int index = numIndices > 0 ? (indices[k] & 0xFFFF) : k;
                if (seen[index]) continue;
                seen[index] = true;
                int v = index * stride;
                points.add(new Vector3(vertices[v], vertices[v + 1], vertices[v + 2]));
            }
        }

        for (Vector3 point : points) {
            point.mul(node.globalTransform);
        }
        coll.points.addAll(points);
        if (coll.points.size >= 4) {
            coll.computeHull(coll.points);
        }

        for (int i = 0, n = node.getChildCount(); i < n; i++) {
            Node child = node.getChild(i);
            collectVertices(child, coll);
        }
        return coll;
    }

    @Override
    public Hull getTransformedVertices() {
        Hull vertices = getVertices();
        vertices.applyTransform(model.instance.transform);
        return vertices;
    }

    public Hull cachedVertices;

    /**
     * Builds the hull once, from all top-level nodes, and returns cachedVertices.snapshot()
     * instead of the cached hull itself.
     */
    @Override
    public Hull getVertices() {
        if (cachedVertices == null) {
            cachedVertices = new Hull();
            for (int i = 0, n = model.instance.nodes.size; i < n; i++) {
                Node node = model.instance.nodes.get(i);
                collectVertices(node, cachedVertices);
            }
        }
        return cachedVertices.snapshot();
    }

    @Override
    public Vector32 getMaterialCenter(String matchId) {
        if (!centerCache.containsKey(matchId)) {
            Vector32 min = new Vector32(0);
            Vector32 max = new Vector32(0);
            min.setComponents(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
            max.setComponents(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
            Vector32 center = new Vector32(0);
            Vector32 dim = new Vector32(0);
            // min and max start at the opposite float extremes, so the first matching part sets
            // them. Later matching parts widen them to the union of the cached mesh bounds.
            // Material ids are compared exactly here.
            for (Node node : model.instance.nodes) {
                for (NodePart part : node.parts) {
                    if (!part.enabled) continue;
                    if (!part.material.id.equals(matchId)) continue;

                    BoundingBox2 meshPartBounds = ((MeshBoundsCache) model.boundsCache)
                            .getBounds(part.meshPart.mesh.hashCode());
                    min.setComponents(Math.min(min.x, meshPartBounds.min.x), Math.min(min.y, meshPartBounds.min.y), Math.min(min.z, meshPartBounds.min.z));
                    max.setComponents(Math.max(max.x, meshPartBounds.max.x), Math.max(max.y, meshPartBounds.max.y), Math.max(max.z, meshPartBounds.max.z));
                    dim.copyFrom(max);
                    dim.subtract(min);
                    center.copyFrom(max);
                    center.add(min);
                    center.scale(0.5f);
                }
            }

            // dim stays zero when no enabled part uses the material, and the center is then cached
            // as the zero vector.
            if (dim.lengthSquared() != 0) {
                Vector3 c = new Vector3(center.x, center.y, center.z);
                Vector3 d = new Vector3(dim.x, dim.y, dim.z);

                // cast rays from a golden-angle spiral above the parts towards their center
                int sampleTarget = 256;
                // The golden angle is about 2.4 radians; stepping by it spreads the sample points
                // evenly over a disc.
                float goldenAngle = (float) (Math.PI * (3 - Math.sqrt(5)));
                // Rays start one full box height above the center and aim at it. The disc radius
                // is the box's horizontal diagonal.
                Vector3 pickOrigin = c.cpy().add(0, d.y, 0);
                float coverageRadius = (float) Math.sqrt(d.x * d.x + d.z * d.z);
                Vector32 result = null;
                for (int i = 0; i < sampleTarget; i++) {
                    // The square root keeps the sample density even across the disc: with 256
                    // samples, sample 64 lies at half the radius and sample 255 just inside its
                    // edge.
                    float fraction = (float) (Math.sqrt(i) / Math.sqrt(sampleTarget));
                    float radius = coverageRadius * fraction;
                    Vector3 samplePoint = pickOrigin.cpy().add((float) (radius * Math.cos(i * goldenAngle)), 0,
                            (float) (radius * Math.sin(i * goldenAngle)));
                    Ray ray = new Ray(samplePoint, c.cpy().sub(samplePoint).nor());
                    RenderContext2.RayConfig intersection = null;
                    // Each ray is tried against the matching parts in node order, and the first
                    // part it hits wins.
                    findPart:
                    for (Node node : model.instance.nodes) {
                        for (NodePart part : node.parts) {
                            if (!part.enabled) continue;
                            if (!part.material.id.equals(matchId)) continue;

                            BoundingBox2 meshPartBounds = ((MeshBoundsCache) model.boundsCache)
                                    .getBounds(part.meshPart.mesh.hashCode());

                            intersection = RayPicker.pickMeshPart(part.meshPart, ray, meshPartBounds);
                            if (intersection.isEnabled()) break findPart;
                        }
                    }
                    // The first sample that hits anything gives the center; if all 256 samples
                    // miss, the box center is cached instead.
                    if (intersection != null && intersection.isEnabled()) {
                        result = intersection.position;
                        break;
                    }
                }
                if (result != null) {
                    centerCache.put(matchId, result);
                } else {
                    centerCache.put(matchId, new Vector32(center.x, center.y, center.z));
                }
            } else {
                centerCache.put(matchId, new Vector32(0));
            }
        }
        // A new Vector32 is returned, so callers cannot change the cached entry.
        return new Vector32(centerCache.get(matchId));
    }

    @Override
    public OrientedBounds getBounds() {
        // The instance transform is applied to a new OrientedBounds, so this.bounds stays in node
        // space. The axis-aligned box is reset to inf and then refitted to the eight corners of
        // the transformed box.
        OrientedBounds orientedBounds = new OrientedBounds(this.bounds);
        Matrix4 transform = this.model.instance.transform;
        orientedBounds.transformed.transform(transform);
        orientedBounds.box.inf();
        for (Vector3 vertices : orientedBounds.transformed.getCorners()) {
            orientedBounds.box.ext(vertices);
        }
        return orientedBounds;
    }

    @Override
    public void translate(Vector32 translation) {
        // Only top-level nodes are shifted; calculateTransforms(true) then recomputes the global
        // transforms of their children, which the bounds and hull depend on.
        for (Node node : this.model.instance.nodes) {
            node.translation.add(translation.x, translation.y, translation.z);
            node.calculateTransforms(true);
        }
        // Cached hull points and centers were taken from the old node positions, so both caches
        // are dropped and rebuilt on the next request.
        cachedVertices = null;
        centerCache.clear();
        BoundingBox nodeBounds = new BoundingBox();

        OrientedBounds orientedBounds = this.bounds;
        orientedBounds.transformed.reset();
        orientedBounds.box.clr();

        for (int i = 0, n = model.instance.nodes.size; i < n; i++) {
            Node node = model.instance.nodes.get(i);
            expandBounds(node, nodeBounds);
        }
        this.bounds.fromBox(nodeBounds);
    }

    /**
     * Unlike getBounds, this copies the bounds without the instance transform.
     */
    @Override
    public Bounds copy() {
        return new OrientedBounds(this.bounds);
    }

    @Override
    public RenderContext2.RayConfig rayTest(Vector32 startPos, Vector32 endPos, RenderContext2.IntersectionMode simple) {
        Vector32 point = new Vector32(0);
        Ray ray = new Ray();
        // libGDX Ray.set takes the origin first and then the direction, so the components of
        // endPos become the ray's direction.
        ray.set(startPos.x, startPos.y, startPos.z, endPos.x, endPos.y, endPos.z);
        OrientedBounds bounds = this.getBounds();
        bounds.ray.set(startPos.x, startPos.y, startPos.z, endPos.x, endPos.y, endPos.z);
        // The cheap oriented-box test runs first, and a miss returns DEFAULT without any
        // per-triangle work.
        boolean intersect = bounds.transformed.intersectsRay(bounds.ray, bounds.hit);
        point.setComponents(bounds.hit.x, bounds.hit.y, bounds.hit.z);
        if (intersect) {
            switch (simple) {
                // In the bounding-box mode the hit point itself is returned, with its vector
                // length as the distance and an empty id.
                case GLOBALBOUNDINGBOX_INTERSECTION:
                    return new RenderContext2.RayConfig(point.x, point.y, point.z, point.length(), "");
                case TRIANGLE_INTERSECTION:
                    return RayPicker.pickClosest(this.model, ray);
            }

            // Any mode other than the two above picks any hit triangle through RayPicker.pickAny.
            return RayPicker.pickAny(this.model, ray);
        }
        return RenderContext2.RayConfig.DEFAULT;
    }


}
