package app.ui.picking;

import app.engine.bounds.BoundingBox2;
import app.geom.vector3.Vector32;
import app.render.model.scene.MeshBoundsCache;
import app.render.model.scene.ModelComponent;
import app.render.shader.wrapper.RenderContext2;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

/**
 * Static bounds cache keyed by mesh hashCode; filled by the pick methods whenever the
 * MeshBoundsCache is null or has no entry, and never evicted here.
 */
public final class RayPicker {
  public static final HashMap<Integer, BoundingBox2> bboxCache = new HashMap<>();

  public static boolean cameraPlaneIntersect(PerspectiveCamera camera, Plane plane, Vector3 intersection) {
    Vector3 camVec = camera.position.cpy();
    // The segment length scales with the squared distance of the camera from the origin, so a
    // camera at (0,0,10) gives a segment 100 units long; a camera at the origin gives a
    // zero-length segment and no hit.
    Vector3 camDirFar = camVec.cpy().add(camera.direction.cpy().scl(camVec.len2()));
    return Intersector.intersectSegmentPlane(camVec, camDirFar, plane, intersection);
  }

  /**
   * Slab test of a ray against an axis-aligned box given by its center and its dimensions.
   */
  public static boolean rayIntersectsBox(Ray ray, Vector32 center, Vector32 dimensions) {
    float tmin, tmax, tymin, tymax, tzmin, tzmax;
    // A zero direction component gives an infinite reciprocal, which the slab comparisons below
    // still order correctly in IEEE float.
    float divx = 1 / ray.direction.x;
    float divy = 1 / ray.direction.y;
    float divz = 1 / ray.direction.z;
    tmin = (center.x - dimensions.x * 0.5F - ray.origin.x) * divx;
    tmax = (dimensions.x * 0.5F + center.x - ray.origin.x) * divx;
    if (tmin > tmax) {
      float swap = tmin;
      tmin = tmax;
      tmax = swap;
    }
    tymin = (center.y - dimensions.y * 0.5F - ray.origin.y) * divy;
    tymax = (dimensions.y * 0.5F + center.y - ray.origin.y) * divy;
    if (tymin > tymax) {
      float swap = tymin;
      tymin = tymax;
      tymax = swap;
    }
    tzmin = (center.z - dimensions.z * 0.5F - ray.origin.z) * divz;
    tzmax = (dimensions.z * 0.5F + center.z - ray.origin.z) * divz;
    if (tzmin > tzmax) {
      float swap = tzmin;
      tzmin = tzmax;
      tzmax = swap;
    }
    float nearest = Math.max(Math.max(tmin, tymin), tzmin);
    float farthest = Math.min(Math.min(tmax, tymax), tzmax);
    // farthest < 0 means the whole box lies behind the ray origin; an origin inside the box yields
    // nearest < 0 <= farthest and counts as a hit.
    return farthest >= 0 && farthest >= nearest;
  }

  /**
   * Returns the nearest enabled hit over all top-level nodes, or RayConfig.DEFAULT when nothing is
   * hit.
   */
  public static RenderContext2.RayConfig pickClosest(ModelComponent target,
                                                     Ray ray) {
    Vector3 origin = ray.origin.cpy();
    Vector3 direction = ray.direction.cpy();

    // The ray is moved into model space by inverting the model transform; the direction only has
    // the rotation removed, so it keeps its length.
    Matrix4 invertedGlobalTransform = new Matrix4(target.instance.transform);
    invertedGlobalTransform.inv();
    origin.mul(invertedGlobalTransform);
    direction.unrotate(target.instance.transform);

    RenderContext2.RayConfig result = null;
    for (Node node : target.instance.nodes) {
      RenderContext2.RayConfig rayConfig =
        pickNodeClosest((MeshBoundsCache) target.boundsCache, node, origin, direction);
      // Cutoff values from different nodes are compared directly; each is a parameter of the same
      // model-space ray.
      if (rayConfig.isEnabled() && (result == null || rayConfig.cutoff < result.cutoff)) {
        result = rayConfig;
      }
    }

    return result == null || !result.isEnabled() ? RenderContext2.RayConfig.DEFAULT : result;
  }

  /**
   * Returns the first enabled hit in node order rather than the nearest, so it stops early.
   */
  public static RenderContext2.RayConfig pickAny(ModelComponent target,
                                                 Ray ray) {
    Vector3 origin = ray.origin.cpy();
    Vector3 direction = ray.direction.cpy();

    Matrix4 invertedGlobalTransform = new Matrix4(target.instance.transform);
    invertedGlobalTransform.inv();
    origin.mul(invertedGlobalTransform);
    direction.unrotate(target.instance.transform);

    for (Node node : target.instance.nodes) {
      RenderContext2.RayConfig rayConfig =
        pickNodeAny((MeshBoundsCache) target.boundsCache, node, origin, direction);
      if (rayConfig.isEnabled()) {
        return rayConfig;
      }
    }

    return RenderContext2.RayConfig.DEFAULT;
  }

  /** "brute force pick".
   * NOTE NOTE NOTE it is hardcoded to tell regular triangles from a mesh to
   * detect intersection NOTE NOTE NOTE */
  public static RenderContext2.RayConfig pickMeshPart(MeshPart mesh, Ray ray, BoundingBox2 bbox) {
    FloatBuffer verts = mesh.mesh.getVerticesBuffer();
    ShortBuffer indices = mesh.mesh.getIndicesBuffer();

    Vector3 out = new Vector3();
    VertexAttribute posAttr = mesh.mesh.getVertexAttribute(1);
    // Pos attribute !== 0 -> position is not the first float of vertex
    int offset = posAttr.offset / 4;
    int vertexSize = mesh.mesh.getVertexSize() / 4;
    // End index, exclusive: the part spans indices offset to offset + size.
    int numIndices = mesh.offset + mesh.size;

    if (posAttr.numComponents != 3) {
      throw new GdxRuntimeException("Need regular triangles");
    }

    // The box test runs before any vertex is read so misses skip the triangle loop.
    if (!rayIntersectsBox(ray, bbox.center, bbox.dimensions)) {
      return new RenderContext2.RayConfig();
    }

    Vector3 v1 = new Vector3();
    Vector3 v2 = new Vector3();
    Vector3 v3 = new Vector3();

    for (int i = mesh.offset; i < numIndices; i += 3) {
      int i1 = indices.get(i) * vertexSize + offset;
      int i2 = indices.get(i + 1) * vertexSize + offset;
      int i3 = indices.get(i + 2) * vertexSize + offset;

      v1.set(verts.get(i1), verts.get(i1 + 1), verts.get(i1 + 2));
      // The second and third vertices are swapped into v3 and v2, which reverses the winding that
      // the back-face test in intersectTriangle sees.
      v3.set(verts.get(i2), verts.get(i2 + 1), verts.get(i2 + 2));
      v2.set(verts.get(i3), verts.get(i3 + 1), verts.get(i3 + 2));

      float cutoff = intersectTriangle(ray.origin, ray.direction, v1, v3, v2, out);
      if (cutoff > 0) {
        RenderContext2.RayConfig result = new RenderContext2.RayConfig();
        result.cutoff = cutoff;
        result.position.setComponents(out.x, out.y, out.z);
        return result;
      }
    }

    return new RenderContext2.RayConfig();
  }

  /**
   * "brute force pick".
   * NOTE NOTE NOTE it is hardcoded to tell regular triangles from a mesh to detect
   * intersection NOTE NOTE NOTE
   */
  public static RenderContext2.RayConfig pickNodeClosest(
    MeshBoundsCache cache,
    Node node,
    Vector3 scaledRayOrigin,
    Vector3 scaledRayDirection
  ) {
    RenderContext2.RayConfig result = new RenderContext2.RayConfig();

    Matrix4 invertedGlobalTransform = new Matrix4(node.globalTransform);
    invertedGlobalTransform.inv();
    Vector3 rayOrigin = new Vector3(scaledRayOrigin);
    Vector3 rayDirection = new Vector3(scaledRayDirection);
    rayOrigin.mul(invertedGlobalTransform);
    // The direction goes through the same inverse transform and keeps its scale, so the returned t
    // is a parameter of the model-space ray and cutoffs of nodes of any scale are comparable.
    rayDirection.rot(invertedGlobalTransform);

    Ray ray = new Ray(rayOrigin, rayDirection);
    // Starts at infinity so the first positive hit always wins; isEnabled decides at the end
    // whether any hit was recorded.
    result.cutoff = Float.POSITIVE_INFINITY;
    Vector3 out = new Vector3();
    for (NodePart part : node.parts) {
      MeshPart mesh = part.meshPart;
      FloatBuffer verts = mesh.mesh.getVerticesBuffer();
      ShortBuffer indices = mesh.mesh.getIndicesBuffer();


      VertexAttribute posAttr = mesh.mesh.getVertexAttribute(1);
      // Pos attribute !== 0 -> position is not the first float of vertex
      int offset = posAttr.offset / 4;
      int vertexSize = mesh.mesh.getVertexSize() / 4;
      int numIndices = mesh.offset + mesh.size;

      // Parts with this material id are never pickable.
      if (part.material.id.equals("Material__Shadow")) {
        //Well, that was probably a waste of time.
        continue;
      }
      if (posAttr.numComponents != 3) {
        throw new GdxRuntimeException("Need regular triangles");
      }

      int meshHash = mesh.mesh.hashCode();
      BoundingBox2 bbox;
      if (cache != null) {
        bbox = cache.getBounds(meshHash);
      } else {
        bbox = bboxCache.get(meshHash);
      }
      // A cache miss computes the bounds once and stores them in the static map, so the log
      // warning appears once per mesh while the static map is in use.
      if (bbox == null) {
        BoundingBox box = mesh.mesh.calculateBoundingBox();
        bbox = new BoundingBox2();
        bbox.extend(box.min.x, box.min.y, box.min.z);
        bbox.extend(box.max.x, box.max.y, box.max.z);
        // Stored in the static map even when a MeshBoundsCache was passed, so later calls with
        // that cache still miss and recompute.
        bboxCache.put(meshHash, bbox);
        Gdx.app.log("Ray Test performance warning", "No pre-calculated bbox for mesh " + mesh.mesh.hashCode());
      }
      if (!rayIntersectsBox(ray, bbox.center, bbox.dimensions)) {
        continue;
      }


      Vector3 v1 = new Vector3();
      Vector3 v2 = new Vector3();
      Vector3 v3 = new Vector3();
      for (int i = mesh.offset; i < numIndices; i += 3) {
        int i1 = indices.get(i) * vertexSize + offset;
        int i2 = indices.get(i + 1) * vertexSize + offset;
        int i3 = indices.get(i + 2) * vertexSize + offset;

        v1.set(verts.get(i1), verts.get(i1 + 1), verts.get(i1 + 2));
        v2.set(verts.get(i2), verts.get(i2 + 1), verts.get(i2 + 2));
        v3.set(verts.get(i3), verts.get(i3 + 1), verts.get(i3 + 2));

        float cutoff = intersectTriangle(rayOrigin, rayDirection, v1, v2, v3, out);
        if (cutoff > 0 && cutoff < result.cutoff) {
          result.cutoff = cutoff;
          result.label = part.material.id;
          result.position.setComponents(out.x, out.y, out.z);
        }
      }
    }

    for (Node pickedNode : node.getChildren()) {
      // Children get the model-space ray, since their globalTransform already includes this
      // node's transform.
      RenderContext2.RayConfig nodeResult = pickNodeClosest(cache, pickedNode, scaledRayOrigin, scaledRayDirection);
      if (nodeResult.isEnabled() && nodeResult.cutoff < result.cutoff) {
        result = nodeResult;
      }
    }

    // With no hit, callers receive the shared DEFAULT instance rather than this new one.
    return !result.isEnabled() ? RenderContext2.RayConfig.DEFAULT : result;
  }

  /**
   * "any pick": returns the first hit found.
   * NOTE NOTE NOTE it is hardcoded to tell regular triangles from a mesh to detect
   * intersection NOTE NOTE NOTE
   */
  public static RenderContext2.RayConfig pickNodeAny(
    MeshBoundsCache cache,
    Node node,
    Vector3 scaledRayOrigin,
    Vector3 scaledRayDirection
  ) {
    RenderContext2.RayConfig result = new RenderContext2.RayConfig();
    Vector3 out = new Vector3();
    Matrix4 invertedGlobalTransform = new Matrix4(node.globalTransform);
    invertedGlobalTransform.inv();
    Vector3 rayOrigin = new Vector3(scaledRayOrigin);
    Vector3 rayDirection = new Vector3(scaledRayDirection);
    rayOrigin.mul(invertedGlobalTransform);
    rayDirection.unrotate(node.globalTransform);
    rayDirection.nor();

    Ray ray = new Ray(rayOrigin, rayDirection);
    for (NodePart part : node.parts) {
      MeshPart mesh = part.meshPart;
      FloatBuffer verts = mesh.mesh.getVerticesBuffer();
      ShortBuffer indices = mesh.mesh.getIndicesBuffer();

      VertexAttribute posAttr = mesh.mesh.getVertexAttribute(1);
      // Pos attribute !== 0 -> position is not the first float of vertex
      int offset = posAttr.offset / 4;
      int vertexSize = mesh.mesh.getVertexSize() / 4;
      int numIndices = mesh.offset + mesh.size;

      if (part.material.id.equals("Material__Shadow")) {
        //Well, that was probably a waste of time.
        continue;
      }
      if (posAttr.numComponents != 3) {
        throw new GdxRuntimeException("Need regular triangles");
      }

      int meshHash = mesh.mesh.hashCode();
      BoundingBox2 bbox;
      if (cache != null) {
        bbox = cache.getBounds(meshHash);
      } else {
        bbox = bboxCache.get(meshHash);
      }
      if (bbox == null) {
        BoundingBox box = mesh.mesh.calculateBoundingBox();
        bbox = new BoundingBox2();
        bbox.extend(box.min.x, box.min.y, box.min.z);
        bbox.extend(box.max.x, box.max.y, box.max.z);
        bboxCache.put(meshHash, bbox);
      Gdx.app.log("Ray Test performance warning", "No pre-calculated bbox for mesh " + mesh.mesh.hashCode());
      }
      if (!rayIntersectsBox(ray, bbox.center, bbox.dimensions)) {
        continue;
      }

      Vector3 v1 = new Vector3();
      Vector3 v2 = new Vector3();
      Vector3 v3 = new Vector3();
      for (int i = mesh.offset; i < numIndices; i += 3) {
        int i1 = indices.get(i) * vertexSize + offset;
        int i2 = indices.get(i + 1) * vertexSize + offset;
        int i3 = indices.get(i + 2) * vertexSize + offset;

        v1.set(verts.get(i1), verts.get(i1 + 1), verts.get(i1 + 2));
        v3.set(verts.get(i2), verts.get(i2 + 1), verts.get(i2 + 2));
        v2.set(verts.get(i3), verts.get(i3 + 1), verts.get(i3 + 2));

        float cutoff = intersectTriangle(rayOrigin, rayDirection, v1, v3, v2, out);
        if (cutoff > 0) {
          result.cutoff = cutoff;
          result.label = part.material.id;
          result.position.setComponents(out.x, out.y, out.z);
          return result;
        }
      }
    }

    for (Node pickedNode : node.getChildren()) {
      RenderContext2.RayConfig nodeResult = pickNodeAny(cache, pickedNode, scaledRayOrigin, scaledRayDirection);
      if (nodeResult.isEnabled()) {
        return nodeResult;
      }
    }

    return RenderContext2.RayConfig.DEFAULT;
  }

  /**
   * Ray-triangle intersection test.
   * Returns the distance along the ray so it works as cutoff directly, or 0 when
   * there is no hit or the triangle faces away from the ray.
   */
  public static float intersectTriangle(Vector3 origin, Vector3 direction,
                                  Vector3 vertex0, Vector3 vertex1, Vector3 vertex2,
                                  Vector3 intersection) {
    Vector3 edge1 = new Vector3(vertex1);
    edge1.sub(vertex0);
    Vector3 edge2 = new Vector3(vertex2);
    edge2.sub(vertex0);

    Vector3 pvec;
    Vector3 tvec;
    Vector3 qvec;
    // Back-facing triangle
    if (edge1.cpy().crs(edge2).dot(direction) > 0) {
      return 0;
    }

    // Begin calculating determinant - also used to calculate U parameter
    pvec = new Vector3(direction);
    pvec.crs(edge2);
    float det = edge1.dot(pvec);
    // Ray lies in plane of the triangle
    if (det == 0.0f) {
      return 0;
    }

    float invDet = 1.0f / det;

    // Calculate distance from vertex0 to ray origin
    tvec = new Vector3(origin);
    tvec.sub(vertex0);

    // Calculate u and test bound
    float u = tvec.dot(pvec) * invDet;

    if (u < 0 || u > 1) {
      return 0;
    }

    // Calculate Q and test bound on v
    qvec = new Vector3(tvec);
    qvec.crs(edge1);
    float v = direction.dot(qvec) * invDet;

    if (!(v >= 0 && u + v <= 1)) {
      return 0;
    }

    float t = edge2.dot(qvec) * invDet;

    // set intersection point
    intersection.set(origin).add(qvec.set(direction).setLength(t));

    // return distance along the ray
    return t;
  }
}
