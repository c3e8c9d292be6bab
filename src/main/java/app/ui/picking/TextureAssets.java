/*
 * Creates asset descriptors for 3D textures and icons once, when the class is first initialized,
 * and exposes some as constants along with a fixed rotation. texture and icon only put a folder
 * prefix before the relative path and pass the same remaining arguments to
 * AssetDescriptor2.create.
 */
package app.ui.picking;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import app.render.attribute.AssetDescriptor2;

public final class TextureAssets {
    public static final AssetDescriptor2 grilleTexture;
    @Deprecated public static final AssetDescriptor2 eclatementTexture;
    @Deprecated public static final AssetDescriptor2 resetCameraTexture;
    @Deprecated public static final AssetDescriptor2 testTexture;
    @Deprecated public static final AssetDescriptor2 undoTexture;
    @Deprecated public static final AssetDescriptor2 redoTexture;
    @Deprecated public static final AssetDescriptor2 menuTexture;
    public static final Quaternion rotationOffset;

    /**
     * For example, texture("grille.png") requests "3d/textures/grille.png"; the path is not
     * checked here.
     */
    public static AssetDescriptor2 texture(final String relativePath) {
        return AssetDescriptor2.create(
            "3d/textures/" + relativePath, null, true
        );
    }

    public static AssetDescriptor2 icon(final String relativePath) {
        return AssetDescriptor2.create(
            "3d/icons/" + relativePath, null, true
        );
    }

    static {
        TextureAssets.texture("sol_carrelage.png");
        TextureAssets.texture("wall-texture_2.jpg");
        // Each final field must be assigned exactly once in this block, so a new constant needs
        // its assignment here.
        grilleTexture = TextureAssets.texture("grille.png");
        eclatementTexture = TextureAssets.icon("eclatement.png");
        resetCameraTexture = TextureAssets.icon("resetcamera.png");
        TextureAssets.icon("move.png");
        TextureAssets.icon("resize.png");
        TextureAssets.icon("rotate.png");
        testTexture = TextureAssets.icon("test.png");
        TextureAssets.icon("add.png");
        undoTexture = TextureAssets.icon("undo.png");
        redoTexture = TextureAssets.icon("redo.png");
        menuTexture = TextureAssets.icon("menu.png");
        new Color(0.1F, 0.1F, 0.1F, 0.8F);
        // The libGDX constructor takes the angle in degrees, so this is a quarter turn of -90
        // degrees about X, which turns +Z onto +Y and +Y onto -Z.
        rotationOffset = new Quaternion(Vector3.X, -90.0F);
    }
}
