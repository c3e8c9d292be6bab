/*
 * Draws using a program wrapper and is given index, vertex and sorted-index data.
 */
package app.render.shader;

import app.render.Resource;
import app.render.shader.wrapper.RendererWrapper;

public interface Renderer extends Resource{
    RendererWrapper getProgram();

    void render(int indices, float[] vertices, int vertexCount, short[] sortedIndices);
}
