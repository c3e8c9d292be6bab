/*
 * A tree node whose translation starts at 0 and scale at 1, so an unset node keeps its parent's
 * placement apart from rotation. Parts refer to meshes and mesh parts by id strings, looked up
 * among the model's meshes and through MeshData.getPart.
 */
package app.model.data;

import app.geom.vector3.Vector32;
import app.geom.vector4.Quaternion2;
import engine.collections.InnerArray;

/**
 * A node of a model's hierarchy: its local transform, the mesh parts it draws and its children.
 */
public class Node2 {
    public String id;
    public final Vector32 translation = new Vector32(0f);
    public final Quaternion2 rotation = new Quaternion2();
    public final Vector32 scale = new Vector32(1f);
    /**
     * A node may list several parts and several children; both lists start small and grow as they
     * are added to.
     */
    public final InnerArray<NodePart2> parts = new InnerArray<>(4);
    public final InnerArray<Node2> children = new InnerArray<>(4);

    /**
     * Points a node at one part of one mesh.
     */
    public static class NodePart2 {
        public String meshId;
        public String meshPartId;
    }
}
