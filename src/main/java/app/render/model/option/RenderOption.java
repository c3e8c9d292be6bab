/*
 * Only adds a constructor to CubemapAsset that passes the cubemap through; the frame's environment
 * travels as this type.
 */
package app.render.model.option;

import com.badlogic.gdx.graphics.Cubemap;

import app.render.light.CubemapAsset;

/**
 * The environment a frame is drawn in, as handed to a batch's begin and on to each draw request.
 */
public class RenderOption extends CubemapAsset {

    public RenderOption(final Cubemap cubemap) {
        super(cubemap);
    }
}
