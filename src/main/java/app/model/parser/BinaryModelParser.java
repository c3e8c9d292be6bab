/*
 * Reads a binary model stream into a ModelData in one fixed order: a string table that is skipped,
 * a version int, materials read through the parse context, vertex and index buffers that each
 * become one mesh, mesh parts that attach to those meshes by position, and finally a byte-flagged
 * list of nodes. Every value comes from the same DataInputStream, so each step relies on the one
 * before it having consumed exactly its own bytes. Read failures in the buffer and part sections
 * become a ModelException. Failures in the version or node sections are only printed, and whatever
 * was read before them stays in place.
 */
package app.model.parser;

import app.geom.vector2.Vector22;
import app.model.ModelException;
import app.model.data.MeshData;
import app.model.data.MeshData.MeshPart2;
import app.model.data.ModelData;
import app.model.data.Node2;
import app.model.data.Node2.NodePart2;
import app.model.data.VertexAttribute2;
import app.model.data.material.Material2;
import app.model.reader.ParseContext;
import app.model.source.BinaryModelSource;
import app.render.shader.Renderer;
import app.text.Alphabet;
import engine.collections.InnerArray;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Takes its DataInputStream at construction, and readModel consumes it from its current position.
 */
public class BinaryModelParser extends BaseModelParser<BinaryModelSource<Renderer>, DataInputStream> {

    public BinaryModelParser(ParseContext context, BinaryModelSource<Renderer> modelSource, DataInputStream input) {
        super(context, modelSource, input);
    }

    /**
     * Expects the stream to sit at the start of the model. Nothing rewinds it, so a second call
     * would read from wherever the first one stopped.
     */
    public void readModel(ModelData modelData) {
        try {
            // The leading string table is read only to move the stream past it; its entries are
            // discarded.
            final int tableSize = this.input.readInt();
            for (int i = 0; i < tableSize; ++i) {
                this.input.readUTF();
            }
        } catch (IOException e) {
            throw new ModelException("Model Parser I3DB",
                    new StringBuilder("Error while reading file.")
                            .append(e.getMessage()).toString()
            );
        }

        int version = 0;
        try {
            // Example: a stored 312 gives majorVersion 3. If this read fails, both version fields
            // keep their previous values and parsing continues.
            version = this.input.readInt();
            modelData.majorVersion = version / 100;
            modelData.minorVersion = version / 10;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Materials are read with the major version just derived, so the version has to be parsed
        // first.
        final InnerArray<Material2> materials = context.readMaterials(this.input, modelSource, modelData.majorVersion);
        modelData.materials.addAll(materials);

        try {
            // Each buffer yields one mesh and one index array. They sit at the same position in
            // modelData.meshes and indicesArrayList, so a mesh part can later reach both with a
            // single index.
            int nbIndicesBuffer = this.input.readInt();
            InnerArray<int[]> indicesArrayList = new InnerArray<>(16);
            for (int i = 0, n = nbIndicesBuffer; i < n; ++i) {
                int nbAttr = this.input.readInt();
                if (nbAttr < 0) throw new IOException("Invalid attribute count: " + nbAttr);
                VertexAttribute2[] attributes = new VertexAttribute2[nbAttr];
                int textIndex = 0, offset = 0;
                // offset sums the float components of all attributes and so gives the vertex
                // stride in floats. textIndex numbers the texture-coordinate sets in the order
                // they appear, whichever of the codes 16 to 25 each one uses.
                for (int j = 0; j < nbAttr; ++j) {
                    switch (this.input.readInt()) {
                        case 1:
                            attributes[j] = VertexAttribute2.position();
                            break;
                        case 2:
                            attributes[j] = VertexAttribute2.normal();
                            break;
                        case 4:
                            attributes[j] = VertexAttribute2.color();
                            break;
                        case 8:
                            attributes[j] = VertexAttribute2.packedColor();
                            break;
                        case 128:
                            attributes[j] = VertexAttribute2.tangent();
                            break;
                        case 256:
                            attributes[j] = VertexAttribute2.binormal();
                            break;
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                            attributes[j] = VertexAttribute2.texCoord(textIndex++);
                            break;
                    }
                    offset += attributes[j].components;
                }

                // length counts floats, not vertices. The upper bound keeps length * 4 bytes from
                // overflowing an int.
                int length = this.input.readInt();
                if (length < 0 || length > Integer.MAX_VALUE / 4) throw new IOException("Invalid vertex count: " + length);
                float[] vertices = new float[length];
                DataInputStream stream = this.input;
                byte[] buf = new byte[length * 4];
                // ByteBuffer is big-endian by default, the same byte order DataInputStream uses,
                // so these floats decode consistently with the rest of the stream.
                FloatBuffer fBuf = ByteBuffer.wrap(buf).asFloatBuffer();
                stream.readFully(buf, 0, buf.length);
                fBuf.get(vertices, 0, vertices.length);


                MeshData modelMesh = new MeshData();
                // The mesh id is ten characters drawn at random from Alphabet.characters and
                // lowercased, so ids differ between loads of the same file.
                final char[] alphabet = Alphabet.characters;
                final int size = alphabet.length;

                int lengthId = 10;
                if (size > alphabet.length) throw new IllegalArgumentException();
                char[] result = new char[lengthId];

                for (int j = 0; j < result.length; j += 1) {
                    result[j] = alphabet[(int) (size * Math.random())];
                }

                modelMesh.id = new String(result).toLowerCase();
                modelMesh.attributes = attributes;
                modelMesh.vertices = vertices;
                modelMesh.parts = new InnerArray<>(16);

                int[] indices;
                int lengthIndice = this.input.readInt();
                if (lengthIndice < 0 || lengthIndice > Integer.MAX_VALUE / 4) throw new IOException("Invalid index count: " + lengthIndice);
                indices = new int[lengthIndice];
                // Handle different indices range
                if ((vertices.length / offset) > Short.MAX_VALUE) {
                    stream = this.input;
                    buf = new byte[lengthIndice * 4];
                    IntBuffer iBuf = ByteBuffer.wrap(buf).asIntBuffer();
                    stream.readFully(buf, 0, buf.length);
                    iBuf.get(indices, 0, indices.length);
                } else {
                    stream = this.input;
                    buf = new byte[lengthIndice * 2];
                    ShortBuffer sBuf = ByteBuffer.wrap(buf).asShortBuffer();
                    stream.readFully(buf, 0, buf.length);
                    short[] sIndices = new short[lengthIndice];
                    sBuf.get(sIndices, 0, sIndices.length);
                    for (int k = 0; k < sIndices.length; ++k) indices[k] = sIndices[k];
                }

                indicesArrayList.add(indices);
                modelData.addMesh(modelMesh);
            }

            // Parts come after all buffers because each part refers back to a buffer by its
            // position.
            int nbMeshPart = this.input.readInt();
            for (int i = 0; i < nbMeshPart; ++i) {
                MeshPart2 part = new MeshPart2();
                part.id = this.input.readUTF();
                int primType = this.input.readInt();
                // Codes 0 to 6 map to primitive types. Any other value throws
                // IllegalStateException, which the IOException handler below does not catch, so it
                // leaves readModel.
                part.primitiveType = toPrimitiveType(primType);
                // skip two unused fields
                this.input.readInt();
                this.input.readInt();

                int useUv = this.input.readInt();
                // A flag of 1 means two floats for the UV range follow; any other value means none
                // are stored.
                if (useUv == 1) part.uvRange = new Vector22(this.input.readFloat(), this.input.readFloat());
                int indicesIndex = this.input.readInt();
                // One index selects both the index array and the mesh that receives the part, so a
                // part always uses the data of its own mesh's buffer.
                if (indicesIndex < 0 || indicesIndex >= nbIndicesBuffer) throw new IOException("Invalid indices index: " + indicesIndex);
                part.indices = indicesArrayList.get(indicesIndex);
                modelData.meshes.get(indicesIndex).parts.add(part);
            }
        } catch (IOException e) {
            throw new ModelException("Model Parser I3DB",
                    new StringBuilder("Error while reading file.")
                            .append(e.getMessage()).toString()
            );
        }

        try {
            // Each node record starts with a byte, and a zero byte ends the list. Running out of
            // input also ends it, through the printed IOException, and nodes already added are
            // kept.
            while (this.input.readByte() != 0) {
                Node2 node = new Node2();
                node.id = this.input.readUTF();
                int nbParts = this.input.readInt();
                for (int j = 0; j < nbParts; ++j) {
                    NodePart2 part = new NodePart2();
                    part.meshId = this.input.readUTF();
                    part.meshPartId = this.input.readUTF();
                    node.parts.add(part);
                }

                // A child goes under the first node found anywhere in the tree with the parent id,
                // so a parent must be written before its children. If no node matches, this node
                // is added nowhere.
                final boolean getIsParent = this.input.readByte() == 1;
                if (getIsParent) {
                    final String parentId = this.input.readUTF();
                    final Node2 parentNode = findNodeById(modelData.nodes, parentId);
                    if (parentNode != null) parentNode.children.add(node);
                } else
                    modelData.addNode(node);

                // The transform is read after the node is attached. This still works because the
                // tree holds the same node object that is filled in here.
                final float rotX = this.input.readFloat(), rotY = this.input.readFloat();
                final float rotZ = this.input.readFloat(), rotW = this.input.readFloat();
                node.rotation.setComponents(rotX, rotY, rotZ, rotW);

                final float tranX = this.input.readFloat(), tranY = this.input.readFloat(), tranZ = this.input.readFloat();
                node.translation.setComponents(tranX, tranY, tranZ);

                final float scaleX = this.input.readFloat(), scaleY = this.input.readFloat(), scaleZ = this.input.readFloat();
                node.scale.setComponents(scaleX, scaleY, scaleZ);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches depth-first in pre-order, checking each node before its descendants. Returns the
     * first match, or null when no node in the tree has that id.
     */
    public static Node2 findNodeById(final Iterable<Node2> nodes, final String id) {
        for (final Node2 child : nodes) {
            if (id.equals(child.id)) return child;
            else if (!child.children.isEmpty()) {
                final Node2 found = findNodeById(child.children, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    public final MeshPart2.PrimitiveType toPrimitiveType(int type) {
        switch (type) {
            case 0:
                return MeshPart2.PrimitiveType.POINT;
            case 1:
                return MeshPart2.PrimitiveType.LINE;
            case 2:
                return MeshPart2.PrimitiveType.LINE_LOOP;
            case 3:
                return MeshPart2.PrimitiveType.LINE_STRIP;
            case 4:
                return MeshPart2.PrimitiveType.TRIANGLE;
            case 5:
                return MeshPart2.PrimitiveType.TRIANGLE_STRIP;
            case 6:
                return MeshPart2.PrimitiveType.TRIANGLE_FAN;
            default:
                throw new IllegalStateException(
                        "Unknow Primitive Type :" + type
                );
        }
    }
}
