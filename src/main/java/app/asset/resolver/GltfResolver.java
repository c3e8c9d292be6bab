/*
 * Reads a glTF 2.0 model in one pass. resolve parses the JSON and wraps the external buffer as
 * little-endian bytes. It then builds materials, meshes and the chosen scene's node tree, in that
 * order, because primitives refer to materials by index and nodes refer to meshes by index. Vertex
 * and index data are read through accessors (floats, ints), which find their bytes from the offset
 * and stride of their buffer view. The finished ModelData goes through the content reader with a
 * texture provider that reads from the model's folder, and the result is wrapped in a
 * MeshBoundsCache built with the attribute.
 */
package app.asset.resolver;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import app.asset.source.GltfSource;
import app.asset.source.LoadSource;
import app.model.data.MeshData;
import app.model.data.ModelData;
import app.model.data.Node2;
import app.model.data.VertexAttribute2;
import app.model.data.material.Attribute2;
import app.model.data.material.Material2;
import app.model.data.texture.TextureDescriptor;
import app.render.loader.content.ContentReader;
import app.render.model.scene.MeshBoundsCache;
import app.render.shader.Renderer;

/**
 * Builds a loaded model from a glTF 2.0 file: the JSON text, with the content of its external
 * buffer in the {@link GltfSource}. Each primitive of a mesh becomes a mesh of its own (positions,
 * normals and first texture coordinates, interleaved) drawn with its material; materials take
 * their base colour texture, read from the model's folder, and their double-sidedness.
 */
public class GltfResolver extends ContentResolver<Renderer> {

    /**
     * glTF accessor componentType codes, from the glTF specification; ints chooses the index byte
     * size from the two unsigned ones.
     */
    private static final int FLOAT = 5126;
    private static final int UNSIGNED_BYTE = 5121;
    private static final int UNSIGNED_SHORT = 5123;

    public GltfResolver(final ContentReader reader) {
        super(reader);
    }

    @Override
    public Renderer resolve(final Object content, final LoadSource source, final app.render.attribute.Attribute2 attribute, final AssetManager manager) {
        // content must be the JSON text as a String and source must be the GltfSource holding the
        // buffer, or the casts throw.
        final JsonValue root = new JsonReader().parse((String) content);
        // glTF stores binary data little-endian, so the byte order is set before any getFloat,
        // getShort or getInt read.
        final ByteBuffer buffer = ByteBuffer.wrap(((GltfSource) source).bytes).order(ByteOrder.LITTLE_ENDIAN);
        final ModelData data = new ModelData();
        data.majorVersion = 2;

        // materialIds holds each material's first id at the same index as the glTF material, so a
        // primitive's material index maps straight to an id.
        final List<String> materialIds = new ArrayList<>();
        final JsonValue materials = root.get("materials");
        // A file without a materials array skips the loop; child and next walk the array in order.
        for (JsonValue json = materials == null ? null : materials.child; json != null; json = json.next) {
            data.materials.add(material(root, json, materialIds.size()));
            // Reads back the id that material() just gave: the JSON name, or "material" plus the
            // index when unnamed, e.g. material0.
            materialIds.add(data.materials.get(data.materials.size() - 1).ids.get(0));
        }

        // The meshes of each glTF mesh, one per primitive, with the material each is drawn with.
        final List<List<String[]>> meshParts = new ArrayList<>();
        final JsonValue meshes = root.get("meshes");
        // meshIndex and primitiveIndex make each mesh id unique, e.g. the second primitive of the
        // first mesh is mesh0_1.
        int meshIndex = 0;
        for (JsonValue mesh = meshes == null ? null : meshes.child; mesh != null; mesh = mesh.next, meshIndex++) {
            final List<String[]> parts = new ArrayList<>();
            int primitiveIndex = 0;
            // Every mesh is taken to list a primitives array.
            for (JsonValue primitive = mesh.get("primitives").child; primitive != null; primitive = primitive.next, primitiveIndex++) {
                final MeshData meshData = primitive(root, buffer, primitive, "mesh" + meshIndex + "_" + primitiveIndex);
                data.addMesh(meshData);
                // -1 when the primitive names no material, which leaves a null material id in the
                // pair.
                final int material = primitive.getInt("material", -1);
                // Each pair is {material id or null, mesh part id}; node() copies them into node
                // parts in that order.
                parts.add(new String[]{material < 0 ? null : materialIds.get(material), meshData.parts.get(0).id});
            }
            // meshParts is indexed like the glTF meshes array, which node() relies on when it
            // looks up a node's mesh index.
            meshParts.add(parts);
        }

        final JsonValue nodes = root.get("nodes");
        final JsonValue scenes = root.get("scenes");
        // The scene index is 0 when the file names none; with no scenes array no node is added and
        // the model has no nodes.
        final JsonValue scene = scenes == null ? null : scenes.get(root.getInt("scene", 0));
        // Only the scene's root nodes are added here; node() adds their children recursively.
        for (JsonValue index = scene == null ? null : scene.get("nodes").child; index != null; index = index.next) {
            data.addNode(node(nodes, index.asInt(), meshParts));
        }

        // Textures are read from the model's folder.
        final FileHandle folder = Gdx.files.internal(attribute.name).parent();
        final TextureProvider textures = new TextureProvider() {
            @Override
            public Texture load(final String fileName) {
                // Each call creates a new Texture from the file name the reader asks for, taken
                // relative to the model's folder.
                return new Texture(folder.child(fileName));
            }
        };
        // The reader turns the model data into the loaded model, taking textures through this
        // provider.
        return new MeshBoundsCache(reader.read(data, textures), attribute);
    }

    /**
     * Builds one material: its id, a double-sided flag that is false when absent, and a diffuse
     * texture only when pbrMetallicRoughness has a base colour texture.
     */
    private static Material2 material(final JsonValue root, final JsonValue json, final int index) {
        final Material2 material = new Material2();
        material.ids.add(json.getString("name", "material" + index));
        material.attributes.put(Attribute2.DOUBLE_SIDED_USAGE, new Material2.BooleanAttribute(json.getBoolean("doubleSided", false)));
        final JsonValue pbr = json.get("pbrMetallicRoughness");
        final JsonValue baseColor = pbr == null ? null : pbr.get("baseColorTexture");
        if (baseColor != null) {
            // Follows textures[index].source to images[source].uri; that uri is the file name kept
            // in the descriptor.
            final int image = root.get("textures").get(baseColor.getInt("index")).getInt("source");
            final String uri = root.get("images").get(image).getString("uri");
            // The texture coordinate set is 0 when texCoord is absent.
            material.attributes.put(Attribute2.DIFFUSE_TEXTURE_USAGE,
                    new Material2.TextureAttribute2(new TextureDescriptor(uri, baseColor.getInt("texCoord", 0))));
        }
        return material;
    }

    /**
     * Builds one mesh with a single part from a primitive: it reads positions (always required),
     * then normals and first texture coordinates, interleaves them per vertex, and sets the part's
     * indices.
     */
    private static MeshData primitive(final JsonValue root, final ByteBuffer buffer, final JsonValue primitive, final String id) {
        final JsonValue attributes = primitive.get("attributes");
        final float[] positions = floats(root, buffer, attributes.getInt("POSITION"));
        // A missing NORMAL or TEXCOORD_0 leaves its array null, which drops that attribute from
        // the layout, the stride and the interleaving alike.
        final float[] normals = attributes.has("NORMAL") ? floats(root, buffer, attributes.getInt("NORMAL")) : null;
        final float[] uvs = attributes.has("TEXCOORD_0") ? floats(root, buffer, attributes.getInt("TEXCOORD_0")) : null;

        final List<VertexAttribute2> layout = new ArrayList<>();
        // The layout order must match the interleaving order below (position, normal, texCoord),
        // or the vertex data would be read with the wrong meaning.
        layout.add(VertexAttribute2.position());
        if (normals != null) layout.add(VertexAttribute2.normal());
        if (uvs != null) layout.add(VertexAttribute2.texCoord(0));
        final MeshData mesh = new MeshData();
        mesh.id = id;
        mesh.attributes = layout.toArray(new VertexAttribute2[0]);
        // The vertex count comes from the positions, at three floats per vertex.
        final int count = positions.length / 3;
        // Floats per vertex: position, then normal and texture coordinates when present.
        final int stride = 3 + (normals != null ? 3 : 0) + (uvs != null ? 2 : 0);
        mesh.vertices = new float[count * stride];
        for (int v = 0; v < count; v++) {
            int offset = v * stride;
            for (int i = 0; i < 3; i++) mesh.vertices[offset++] = positions[v * 3 + i];
            if (normals != null) for (int i = 0; i < 3; i++) mesh.vertices[offset++] = normals[v * 3 + i];
            // Texture coordinates have two floats per vertex, hence v * 2 rather than v * 3.
            if (uvs != null) for (int i = 0; i < 2; i++) mesh.vertices[offset++] = uvs[v * 2 + i];
        }

        final MeshData.MeshPart2 part = new MeshData.MeshPart2();
        part.id = id + "_part";
        // glTF's mode defaults to 4, which primitiveType turns into TRIANGLE.
        part.primitiveType = primitiveType(primitive.getInt("mode", 4));
        if (primitive.has("indices")) {
            part.indices = ints(root, buffer, primitive.getInt("indices"));
        } else {
            // Without indices, the part draws the vertices in order 0 to count - 1, so every part
            // has an index array.
            part.indices = new int[count];
            for (int i = 0; i < count; i++) part.indices[i] = i;
        }
        mesh.parts.add(part);
        return mesh;
    }

    /**
     * Builds a node and its subtree from the glTF nodes array. The id is the name, or "node" plus
     * the index. Translation, rotation and scale are optional. The node gets one part for each
     * primitive of its mesh, and its children are added by recursion.
     */
    private static Node2 node(final JsonValue nodes, final int index, final List<List<String[]>> meshParts) {
        final JsonValue json = nodes.get(index);
        final Node2 node = new Node2();
        node.id = json.getString("name", "node" + index);
        final JsonValue translation = json.get("translation");
        // An absent transform leaves that field as Node2 created it.
        if (translation != null) {
            node.translation.x = translation.getFloat(0);
            node.translation.y = translation.getFloat(1);
            node.translation.z = translation.getFloat(2);
        }
        final JsonValue rotation = json.get("rotation");
        // glTF rotation is a quaternion stored in x, y, z, w order.
        if (rotation != null) {
            node.rotation.x = rotation.getFloat(0);
            node.rotation.y = rotation.getFloat(1);
            node.rotation.z = rotation.getFloat(2);
            node.rotation.w = rotation.getFloat(3);
        }
        final JsonValue scale = json.get("scale");
        if (scale != null) {
            node.scale.x = scale.getFloat(0);
            node.scale.y = scale.getFloat(1);
            node.scale.z = scale.getFloat(2);
        }
        if (json.has("mesh")) {
            // One node part for each primitive of the referenced mesh, in primitive order.
            for (final String[] meshPart : meshParts.get(json.getInt("mesh"))) {
                final Node2.NodePart2 part = new Node2.NodePart2();
                // As the model readers do, the part names its material in meshId.
                part.meshId = meshPart[0];
                // The mesh part id built in primitive(), e.g. mesh0_1_part.
                part.meshPartId = meshPart[1];
                node.parts.add(part);
            }
        }
        final JsonValue children = json.get("children");
        for (JsonValue child = children == null ? null : children.child; child != null; child = child.next) {
            // A node listed as the child of several parents is built again for each of them as a
            // separate Node2.
            node.children.add(node(nodes, child.asInt(), meshParts));
        }
        return node;
    }

    /**
     * Maps glTF mode codes to part types; 4 and any unlisted code give TRIANGLE.
     */
    private static MeshData.MeshPart2.PrimitiveType primitiveType(final int mode) {
        switch (mode) {
            case 0:
                return MeshData.MeshPart2.PrimitiveType.POINT;
            case 1:
                return MeshData.MeshPart2.PrimitiveType.LINE;
            case 2:
                return MeshData.MeshPart2.PrimitiveType.LINE_LOOP;
            case 3:
                return MeshData.MeshPart2.PrimitiveType.LINE_STRIP;
            case 5:
                return MeshData.MeshPart2.PrimitiveType.TRIANGLE_STRIP;
            case 6:
                return MeshData.MeshPart2.PrimitiveType.TRIANGLE_FAN;
            default:
                return MeshData.MeshPart2.PrimitiveType.TRIANGLE;
        }
    }

    /** The float components of an accessor, in order. */
    private static float[] floats(final JsonValue root, final ByteBuffer buffer, final int accessorIndex) {
        final JsonValue accessor = root.get("accessors").get(accessorIndex);
        // The number of floats per element comes from the accessor type; each float takes 4 bytes.
        final int components = components(accessor.getString("type"));
        final float[] values = new float[accessor.getInt("count") * components];
        final int start = start(root, accessor);
        // When the view gives no byteStride, the packed size is used, e.g. 12 bytes for VEC3.
        final int stride = stride(root, accessor, components * 4);
        for (int e = 0; e < accessor.getInt("count"); e++) {
            for (int c = 0; c < components; c++) {
                // Component c of element e sits at start + e * stride + c * 4; with start 100 and
                // stride 12, the third float of element 2 is at 132.
                values[e * components + c] = buffer.getFloat(start + e * stride + c * 4);
            }
        }
        return values;
    }

    /** The indices of an accessor, whatever their integer size. */
    private static int[] ints(final JsonValue root, final ByteBuffer buffer, final int accessorIndex) {
        final JsonValue accessor = root.get("accessors").get(accessorIndex);
        final int type = accessor.getInt("componentType");
        // Index size in bytes: 1 for unsigned byte, 2 for unsigned short, otherwise 4.
        final int size = type == UNSIGNED_BYTE ? 1 : type == UNSIGNED_SHORT ? 2 : 4;
        final int[] values = new int[accessor.getInt("count")];
        final int start = start(root, accessor);
        final int stride = stride(root, accessor, size);
        for (int e = 0; e < values.length; e++) {
            final int at = start + e * stride;
            // The masks widen unsigned bytes and shorts without sign extension, e.g. the byte 0xFF
            // reads as 255, not -1.
            values[e] = type == UNSIGNED_BYTE ? buffer.get(at) & 0xFF
                    : type == UNSIGNED_SHORT ? buffer.getShort(at) & 0xFFFF
                    : buffer.getInt(at);
        }
        return values;
    }

    /**
     * Byte offset of an accessor's first element: its buffer view's byteOffset plus its own, each
     * 0 when absent.
     */
    private static int start(final JsonValue root, final JsonValue accessor) {
        final JsonValue view = root.get("bufferViews").get(accessor.getInt("bufferView"));
        return view.getInt("byteOffset", 0) + accessor.getInt("byteOffset", 0);
    }

    /**
     * Byte distance between elements: the view's byteStride, or packed when the view declares
     * none.
     */
    private static int stride(final JsonValue root, final JsonValue accessor, final int packed) {
        final JsonValue view = root.get("bufferViews").get(accessor.getInt("bufferView"));
        return view.getInt("byteStride", packed);
    }

    /**
     * Components per element of an accessor type; any other type, such as VEC4, gives 4.
     */
    private static int components(final String type) {
        switch (type) {
            case "SCALAR":
                return 1;
            case "VEC2":
                return 2;
            case "VEC3":
                return 3;
            default:
                return 4;
        }
    }
}
