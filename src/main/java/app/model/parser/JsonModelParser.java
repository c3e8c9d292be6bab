/*
 * Builds ModelData from a JSON scene description whose mesh data sits in binary streams held by
 * the JsonModelSource. addMaterials drives a load: it reads materials through the parse context,
 * then walks the JSON node tree from "root" and hands each Model3D node to the subclass's
 * parseContent. That method uses the helpers here to read vertex floats and indices, append
 * vertices, add parts and resolve UV settings. All binary reads go to
 * modelSource.streams[streamIndex], and each read resets that stream before skipping to its
 * offset, so reads can come in any order.
 */
package app.model.parser;

import app.geom.matrix.Event;
import app.geom.vector3.Vector32;
import app.geom.vector4.Quaternion2;
import app.model.data.MeshData;
import app.model.data.MeshData.MeshPart2;
import app.model.data.ModelData;
import app.model.data.Node2;
import app.model.data.Node2.NodePart2;
import app.model.data.VertexAttribute2;
import app.model.data.material.Attribute2;
import app.model.data.material.Material2;
import app.model.data.texture.TextureDescriptor;
import app.model.reader.ParseContext;
import app.model.source.JsonModelSource;
import render.pbr.shaders.CursorUtils;
import engine.collections.InnerArray;
import com.badlogic.gdx.utils.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

public abstract class JsonModelParser extends BaseModelParser<JsonModelSource, JsonValue> {
    /**
     * These are the units the float reader can convert from. Values end up in millimetres, so
     * MILIMETER leaves them as they are.
     */
    public enum LengthUnit {
        MILIMETER,
        METER,
        INCH
    }

    public JsonModelParser(ParseContext<JsonModelSource, JsonValue> context, JsonModelSource modelSource, JsonValue input) {
        super(context, modelSource, input);
    }

    /**
     * Parses a 4x4 matrix from a {@link JsonValue} holding its 16 values.
     *
     * @param jsonValue the matrix {@link JsonValue}, may be null
     * @return the matrix
     */
    public static Event parseMatrix(JsonValue jsonValue) {
        // The 16 values are copied in the order the JSON lists them. When jsonValue is null, the
        // matrix is returned exactly as the Event constructor built it.
        Event transform = new Event();
        if (jsonValue != null) {
            float[] matrixData = new float[]{
                    jsonValue.getFloat(0),
                    jsonValue.getFloat(1),
                    jsonValue.getFloat(2),
                    jsonValue.getFloat(3),

                    jsonValue.getFloat(4),
                    jsonValue.getFloat(5),
                    jsonValue.getFloat(6),
                    jsonValue.getFloat(7),

                    jsonValue.getFloat(8),
                    jsonValue.getFloat(9),
                    jsonValue.getFloat(10),
                    jsonValue.getFloat(11),

                    jsonValue.getFloat(12),
                    jsonValue.getFloat(13),
                    jsonValue.getFloat(14),
                    jsonValue.getFloat(15),
            };
            System.arraycopy(matrixData, 0, transform.values, 0, transform.values.length);
        }
        return transform;
    }

    /**
     * parseNode calls this for every node typed Model3D, after that node already holds its
     * transform. Implementations add that node's mesh parts and node parts.
     */
    public abstract void parseContent(ModelData modelData, JsonValue nodeJson, Node2 nodeModel);

    public void applyMaterialOptions(String materialRef, ModelData modelData, HashMap options) {
        // A material is matched by comparing only its first id with materialRef, and the first
        // match wins.
        Material2 material = null;
        for (final Material2 mat : modelData.materials) {
            if (mat.ids.get(0).equals(materialRef)) {
                material = mat;
                break;
            }
        }

        // Every matched material is forced to single-sided. When the options from computeUvIndices
        // report no second UV set, an ambient texture is pointed at UV set 0 so it does not sample
        // coordinates the vertices lack.
        material.attributes.put(Attribute2.DOUBLE_SIDED_USAGE, new Material2.BooleanAttribute(false));
        if (((Integer) options.get("uv1Index")) < 0) {
            final Material2.TextureAttribute2 attr = (Material2.TextureAttribute2) material.attributes.get(Attribute2.AMBIENT_TEXTURE_USAGE);
            final TextureDescriptor texture = (attr == null) ? null : attr.descriptor;
            if (texture != null) texture.uvIndex = 0;
        }
    }

    public void appendVertices(final float[] vertices, final MeshData meshModel) {
        // Grows the mesh's array to hold the old floats followed by the new ones. Example: 6
        // existing floats plus 3 new give a 9-float array with the new values at positions 6 to 8.
        // The existing array must not be null.
        int offset = meshModel.vertices.length;
        int count = vertices.length + offset;
        float[] jointedVertices = new float[count];
        System.arraycopy(meshModel.vertices, 0, jointedVertices, 0, Math.min(offset, count));
        meshModel.vertices = jointedVertices;
        System.arraycopy(vertices, 0, meshModel.vertices, offset, vertices.length);
    }

    public void addIndexedPart(final MeshData meshModel, final Node2 node, final JsonValue partJson, final String materialId, final String id, final ModelData modelData) {
        MeshPart2 part = new MeshPart2();
        // The id is made unique against all parts already in modelData before this part is added,
        // so the part does not count itself.
        part.id = makeUniqueId(id, modelData);
        String type = partJson.getString("type");
        // Only strips and fans are named here; any other type string gives a plain triangle list.
        switch (type) {
            case "triangleStrip":
                part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE_STRIP;
                break;
            case "triangleFan":
                part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE_FAN;
                break;
            default:
                part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE;
                break;
        }

        int offset = partJson.getInt("offset");
        int size = partJson.getInt("size");
        try {
            // Indices come from the current stream at the byte offset and length given in
            // partJson. If reading fails, the error is printed and the part is still added,
            // without indices from the file.
            part.indices = readIndices(((JsonModelSource) modelSource).streams[((JsonModelSource) modelSource).streamIndex],
                    offset,
                    size,
                    partJson);
        } catch (IOException e) {
            e.printStackTrace();
        }

        meshModel.parts.add(part);

        NodePart2 nodePart = new NodePart2();
        // The node part names the mesh by the materialId argument and the part by its unique id.
        // The same two strings must therefore match wherever this mesh and part are looked up.
        nodePart.meshId = materialId;
        nodePart.meshPartId = part.id;
        node.parts.add(nodePart);
    }

    public void addSequentialPart(final MeshData meshModel, final Node2 node, final String materialId, final String id, final ModelData modelData, final int stride) {
        // Replaces the mesh's part list, dropping any parts added before. It then adds one
        // triangle list that draws every vertex in order. Example: 24 floats with a stride of 8
        // give indices 0, 1 and 2.
        meshModel.parts = new InnerArray<>(16);
        MeshPart2 part = new MeshPart2();
        part.id = makeUniqueId(id, modelData);
        part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE;
        part.indices = new int[meshModel.vertices.length / stride];
        for (int i = 0; i < meshModel.vertices.length / stride; ++i) {
            part.indices[i] = i;
        }
        meshModel.parts.add(part);
        NodePart2 nodePart = new NodePart2();
        nodePart.meshId = materialId;
        nodePart.meshPartId = part.id;
        node.parts.add(nodePart);
    }

    public void applyNodeTransform(Node2 node, JsonValue jsonValue) {
        // Translation comes straight from the matrix. The rotation is extracted only after any
        // mirrored axes below have been undone.
        Event transform = parseMatrix(jsonValue.get("matrix"));

        node.translation.setComponents(transform.getTranslationX(), transform.getTranslationY(), transform.getTranslationZ());
        transform.setScale(node.scale);

        // undo axis mirroring on columns that point along a negative unit axis
        if (0.999f >= transform.determinant3x3()) {
            Vector32 vec = new Vector32(0f);
            transform.getColumn(0, vec);
            if (vec.x > -Vector32.UNIT_X.x - 0.001f && vec.x < -Vector32.UNIT_X.x + 0.001f) {
                node.translation.x *= -1f;
                transform.values[0] *= -1f;
            }

            vec = new Vector32(0f);
            transform.getColumn(1, vec);
            if (vec.y > -Vector32.UNIT_Y.y - 0.001f && vec.y < -Vector32.UNIT_Y.y + 0.001f) {
                node.translation.y *= -1f;
                transform.values[5] *= -1f;
            }

            vec = new Vector32(0f);
            transform.getColumn(2, vec);
            if (vec.z > -Vector32.UNIT_Z.z - 0.001f && vec.z < -Vector32.UNIT_Z.z + 0.001f) {
                node.translation.z *= -1f;
                transform.values[10] *= -1f;
            }
        }
        transform.extractRotation(node.rotation,true);

     }

    public final String makeUniqueId(final String id, final ModelData modelData) {
        // Counts parts whose id contains the given id anywhere, not only equal ones. Example: with
        // parts "wheel" and "wheel-1" already present, "wheel" becomes "wheel-2". An id with no
        // match is returned unchanged.
        int count = 0;
        for (final MeshData meshData : modelData.meshes) {
            for (final MeshPart2 meshPart : meshData.parts) {
                if (meshPart.id.contains(id)) ++count;
            }
        }
        return count > 0 ? id + '-' + count : id;
    }

    public void addMaterials(final ModelData modelData) {
        // Materials are read with the version already on modelData, and the node tree is built
        // next. Only then is majorVersion set to 255, so code that runs during this load sees the
        // earlier value.
        final InnerArray<Material2> materials = context.readMaterials(input, modelSource, modelData.majorVersion);
        modelData.materials.addAll(materials);
        loadRootNode(modelData);
        modelData.majorVersion = 255;
    }

    public Node2 parseNode(final JsonValue json, final ModelData modelData) {
        // The transform is applied before the type is checked, so every node keeps its matrix,
        // including nodes of unknown type. Node3D children are parsed recursively in array order,
        // and Model3D content goes to parseContent. Any other type gives a node with only its
        // transform.
        Node2 node = new Node2();
        applyNodeTransform(node, json);
        String type = json.getString("type");
        switch (type) {
            case "Node3D":
                JsonValue children = json.get("children");
                if (children != null) {
                    for (int i = 0; i < children.size; ++i) {
                        final JsonValue childJson = children.get(i);
                        node.children.add(parseNode(childJson, modelData));
                    }
                }
                break;

            case "Model3D":
                parseContent(modelData, json, node);
                break;

            default:
                break;
        }
        return node;
    }

    public void loadRootNode(final ModelData modelData) {
        final JsonValue root = input.get("root");
        // Without a root entry, no node is added.
        if (root != null) {
            final Node2 rootNode = parseNode(root, modelData);
            // Quaternion2 takes radians: -90 degrees about X turns the file's Z up into the engine's Y up.
            rootNode.rotation.multiply(new Quaternion2(Vector32.UNIT_X, -90f * 0.017453292f));
            modelData.addNode(rootNode);
        }
    }

    public HashMap<String, Integer> computeUvIndices(int flags, final MeshData modelMesh) {
        // Replaces the mesh's attributes with the set derived from flags, then finds the float
        // offset of each texture-coordinate set within one vertex. uv1 sums every attribute except
        // unit-0 coordinates, and uv2 every attribute except the other units. Example: position
        // (3), UV unit 0 (2) and UV unit 1 (2) give uv0Index 3, uv1Index 5 and numComponent 7. An
        // absent set keeps -1, which applyMaterialOptions checks for.
        VertexAttribute2[] attributes = CursorUtils.attributesFor(flags);
        modelMesh.attributes =  attributes;
        int uv1Index = -1;
        int uv2Index = -1;
        int numComponent = 0;
        int uv1 = 0;
        int uv2 = 0;
        // usage 16 marks texture coordinates; unit 0 is the first set, any other unit the second
        for (final VertexAttribute2 vertexAttribute : attributes) {
            if (vertexAttribute.usage == 16) {
                if (vertexAttribute.unit == 0) {
                    uv2 += vertexAttribute.components;
                    uv1Index = uv1;
                } else {
                    uv1 += vertexAttribute.components;
                    uv2Index = uv2;
                }
            } else {
                uv1 += vertexAttribute.components;
                uv2 += vertexAttribute.components;
            }
            numComponent += vertexAttribute.components;
        }
        HashMap<String, Integer> options = new HashMap<>();
        options.put("uv0Index", uv1Index);
        options.put("uv1Index", uv2Index);
        options.put("numComponent", numComponent);
        return options;
    }

    public int[] readIndices(final ByteArrayInputStream streams, final int offset, final int size, final JsonValue json) throws IOException {
        // Reset returns the in-memory stream to its mark, which is its start unless mark was
        // moved. Every read therefore starts from the same origin, and offsets are absolute.
        // Closing a ByteArrayInputStream has no effect, so the next call can reuse the stream.
        streams.reset();
        if (offset < 0 || size < 0 || streams.skip(offset) < offset || size > streams.available()) {
            throw new IOException("file is too short");
        }
        byte[] binary = new byte[size];
        int readed = streams.read(binary, 0, size);
        if (readed == -1) {
            throw new IOException("file is too short");
        }
        streams.close();
        int[] indices;
        // The 16-bit form is little-endian: bytes 0x34 then 0x12 give 4660. Either the string
        // UNSIGNED_SHORT or the number 16 selects it, and an odd trailing byte is ignored.
        if ("UNSIGNED_SHORT".equals(json.getString("format")) || json.getInt("format", -1) == 16) {
            indices = new int[size / 2];
            for (int i = 0; i < indices.length; ++i) {
                indices[i] = (binary[2 * i] & 0xFF) | ((binary[2 * i + 1] & 0xFF) << 8);
            }
        } else { // one byte per index
            indices = new int[size];
            for (int i = 0; i < indices.length; ++i) {
                indices[i] = binary[i] & 0xFF;
            }
        }
        return indices;
    }

    public float[] readFloats(final ByteArrayInputStream streams, final int offset, final int size, final int modulo, final int outOfBounds, final int stride, final LengthUnit lengthUnit) throws IOException {
        streams.reset();
        if (offset < 0 || size < 0 || streams.skip(offset) < offset || size > streams.available()) {
            throw new IOException("file is too short");
        }
        byte[] binary = new byte[size];
        int readed = streams.read(binary, 0, size);
        if (readed == -1) {
            throw new IOException("file is too short");
        }
        streams.close();
        // Each float is four little-endian bytes, and trailing bytes short of a full float are
        // ignored. i - row * stride is the component's position within its vertex.
        float[] floats = new float[size / 4];
        int row = 0;
        for (int i = 0; i < floats.length; ++i) {
            int nb = binary[4 * i + 0] & 0xFF | (binary[4 * i + 1] & 0xFF) << 8 | (binary[4 * i + 2] & 0xFF) << 16 | (binary[4 * i + 3] & 0xFF) << 24;
            floats[i] = Float.intBitsToFloat(nb);
            // modulo and outOfBounds each name a component by its position minus one, and a
            // negative value turns that step off. Example: with stride 8, modulo 0 negates the
            // component at position 1 of every vertex, while outOfBounds 6 replaces position 7
            // with 1 minus its value.
            if (modulo >= 0 && (i - row * stride) == (modulo + 1)) {
                floats[i] *= -1.f;
            }
            if (outOfBounds >= 0 && (i - row * stride) == (outOfBounds + 1)) {
                floats[i] = 1.f - floats[i];
            }
            // Scaling to millimetres applies to every component, after the negation and the flip.
            // A null unit leaves values unscaled.
            if (lengthUnit != null) {
                switch (lengthUnit) {
                    case MILIMETER:
                        break;

                    case INCH:
                        floats[i] *= 25.4F;
                        break;

                    case METER:
                        floats[i] *= 1000f;
                        break;

                    default:
                        break;
                }
            }
            // row advances after every stride floats, so the position within a vertex restarts at
            // 0.
            if ((i + 1) % stride == 0) {
                ++row;
            }
        }
        return floats;
    }

    public float[] readAttributeFloats(final JsonValue partJson, final Integer modulo, final Integer outOfBounds, final Integer stride) {
        // Reads with no unit scaling. If the read fails, the error is printed and null is
        // returned.
        float[] attributes = null;
        int size = partJson.getInt("size");
        int offset = partJson.getInt("offset");
        try {
            attributes = readFloats(((JsonModelSource) modelSource).streams[((JsonModelSource) modelSource).streamIndex],
                    offset,
                    size,
                    modulo,
                    outOfBounds,
                    stride,
                    null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return attributes;
    }
}
