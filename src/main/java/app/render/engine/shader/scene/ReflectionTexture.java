/*
 * Holds, in one static field, the reflection texture attribute that all scene materials share; it
 * is null until assigned.
 */
package app.render.engine.shader.scene;

import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/**
 * The reflection texture every scene material shares; made by the scene renderer when it is
 * prepared, released when it is disposed.
 */
public final class ReflectionTexture {
    public static TextureAttribute reflectionAttribute;

    private ReflectionTexture() {
    }
}
