package app.render.attribute;

import app.render.Resource;
import app.render.model.scene.attribute.FloatAttribute2;
import app.render.shader.Renderer;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;

public class Attribute2 {
    /**
     * A model material's blending: set with an opacity (a number) or with whether the material is
     * opaque (a boolean).
     */
    public static final Attribute2 BLENDING_USAGE =
            new Attribute2(Attribute.getAttributeAlias(BlendingAttribute.Type), Renderer.class, true);
    /**
     * The angle, in degrees, a model material's textures are turned by. The usages are named through
     * their registered types, so that the aliases are registered before a material looks them up.
     */
    public static final Attribute2 TEXTURE_ROTATION_USAGE =
            new Attribute2(Attribute.getAttributeAlias(FloatAttribute2.textureRotation), Renderer.class, false);

    public final String name;
    public final Class<? extends Resource> type;
    public final boolean blending;

    public Attribute2(String name, Class<? extends Resource> type, boolean blending) {
        this.name = name;
        this.type = type;
        this.blending = blending;
    }

    /**
     * Returns a new instance; this one is final and never changed. Subclasses override this to
     * keep their own type.
     */
    public Attribute2 withName(String name){
        return new Attribute2(name, type, blending);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Attribute2)) return false;

        Attribute2 that = (Attribute2) o;

        if (blending != that.blending) return false;
        if (!name.equals(that.name)) return false;
        return type.equals(that.type);
    }

    /**
     * Hashes the name alone. This stays consistent with equals, because equal objects always have
     * equal names.
     */
    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public Attribute2(Attribute2 copy) {
        this.name = copy.name;
        this.type = copy.type;
        this.blending = copy.blending;
    }
}
