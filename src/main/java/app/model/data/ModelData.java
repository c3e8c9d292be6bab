/*
 * Collects a parsed model's meshes, materials and nodes in lists that the parser appends to.
 * addMesh keeps mesh ids unique by checking before it appends, while addNode appends without any
 * check.
 */
package app.model.data;

import app.model.data.material.Material2;
import app.shape.Shape;
import engine.collections.InnerArray;

/**
 * A model as read from a file, before it is turned into a renderable: its meshes, materials and
 * node hierarchy. It is also a shape, which a model being built takes as one node.
 */
public class ModelData implements Shape {
    /** What names the model: the id of the node it becomes in a built model. */
    public static class Header {
        public String id;
    }

    public final Header header = new Header();
    public int majorVersion;
    public int minorVersion;
    public final InnerArray<MeshData> meshes = new InnerArray<>(16);
    public final InnerArray<Material2> materials = new InnerArray<>(16);
    public final InnerArray<Node2> nodes = new InnerArray<>(16);

    /** Adds a mesh; two meshes never share an id, since node parts find them by it. */
    public void addMesh(MeshData mesh) {
        // Each add makes one pass over the existing meshes. A mesh with a null id is never
        // rejected, since the check skips null ids.
        for (MeshData other : meshes) {
            if (other.id != null && other.id.equals(mesh.id)) {
                // Thrown before the add, so a refused duplicate leaves the model unchanged.
                throw new IllegalArgumentException("Mesh with id '" + mesh.id + "' already in model");
            }
        }
        meshes.add(mesh);
    }

    /**
     * Adds a top-level node; children go into the node's own children list.
     */
    public void addNode(Node2 node) {
        nodes.add(node);
    }
}
