/*
 * Builds one cupboard panel from profile outlines. The bottom profile, and an optional top profile
 * lifted by the panel height, each become an EdgeObj child that carries an EdgeComponent sharing
 * the panel's AoTexture. The constructor then offsets the panel by half its size and backs up its
 * materials. setMaterialId later rewrites the material ids of the children's models and backs them
 * up again.
 */
package app.cupboard;

import engine.collections.InnerArray;
import app.engine.ecs.Entity;
import app.render.scene.ModelRenderer;
import app.render.model.scene.ModelComponent;
import app.flooring.poi.Furniture2;
import app.flooring.poi.ShadableObj;
import app.geom.vector3.Vector32;
import app.geom.vector4.Quaternion2;
import app.render.attribute.Attribute2;
import app.render.scene.Representation3D;
import app.render.model.scene.ao.AoTexture;
import app.render.ServiceLocator;
import app.report.box3d.edges.EdgeComponent;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Shadable;

/**
 * Panel object for cupboard.
 * Its children are the panel edges.
 */
@SuppressWarnings({ "UnusedDeclaration", "unused" })
public class PanelObj extends ComposedObj implements Shadable {

    public final float width;
	public final float height;
    public final boolean edged;
	
    public final AoTexture aoTexture;
    // One texture is shared by every panel. It is created the first time a panel is built, and
    // each panel wraps it in its own AoTexture.
    private static Texture aoUvTexture;
	public final InnerArray<Vector32> bottomEdges;
	// Not final: it stays null when no top profile is given.
	public InnerArray<Vector32> topEdges;
    public final String materialId;

	public PanelObj(Furniture2 parent, float width, float height, InnerArray<Vector32> edges, InnerArray<Vector32> topEdges, String materialId, boolean edged, Vector32 xyzTranslation) {
        super(parent);
		this.width = width;
		this.height = height;
        this.edged = edged;

        Vector32 translationToUse = xyzTranslation != null? xyzTranslation : new Vector32(0);
        if (aoUvTexture == null)
            aoUvTexture = new Texture("3d/profiles/materials/ao_uv.jpg");
        this.aoTexture = new AoTexture(aoUvTexture);
		this.bottomEdges = edges;
		
		if (topEdges != null) {
			Quaternion2 rotation = new Quaternion2();
			// Each top vertex is copied, turned by a freshly built quaternion and shifted up by
			// the panel height plus the translation. With height 19 and no translation, every copy
			// moves 19 along Y.
			Vector32 up = new Vector32(Vector32.UNIT_Y);
			up.scale(this.height);
			up.add(translationToUse);
			
			InnerArray<Vector32> mirroredEdges = new InnerArray<>(16);
			for (Vector32 edge : topEdges) {
				Vector32 mirror = new Vector32(edge);
				mirror.rotate(rotation);
				mirror.add(up);
				mirroredEdges.add(mirror);
			}
			this.topEdges = mirroredEdges;
		}
		
        this.materialId = materialId;
		// An edge child is made only for a profile that is present and non-empty, so a panel can
		// end up with zero, one or two children.
		if (bottomEdges != null && !bottomEdges.isEmpty())
			new EdgeObj(
					this,
					aoTexture,
					this.width,
					AoTexture.EdgeSide.BOTTOM,
					this.bottomEdges,
					this.materialId,
					this.edged);
		if (this.topEdges != null && !this.topEdges.isEmpty())
			new EdgeObj(
					this,
					aoTexture,
					this.width,
					AoTexture.EdgeSide.TOP,
					this.topEdges,
					this.materialId,
					this.edged);

		// Offsets the panel by half its width and half its height: width 800 and height 19 give
		// (400, -9.5, 0).
		setPosition(this.width / 2, -(this.height / 2), 0, false);

        // back up the current materials
        backupMaterials();
	}
	
	
	/** changes the material id of the models of the direct children */
	public void setMaterialId(String materialId) {
		// Only direct children that are entities with a ModelRenderer component are touched. Every
		// material of their model instance takes the new id.
		for (BasicObj basicObj : getChildren()) {
			if (basicObj instanceof Entity) {
				Representation3D model = ((Entity) basicObj).getComponent(ModelRenderer.typeId);
				if (model != null) {
					for (Material mat : ((ModelComponent) model.model).instance.materials) {
						mat.id = materialId;
					}
				}
			}
		}

        // The backup is taken again after the ids change, so it holds the new id.
        backupMaterials();
	}

	
	public static class EdgeObj extends ShadableObj {
		public EdgeObj(BasicObj parent, AoTexture aoTexture, float panelWidth, AoTexture.EdgeSide edgeSide, InnerArray<Vector32> vertices, String materialId, boolean edged) {
			super(parent);
			// The EdgeComponent is registered against this edge object. It holds the outline
			// vertices, the panel width, the edge side and the edged flag.
			ServiceLocator.register(
					this,
					new EdgeComponent(aoTexture, vertices, panelWidth, edgeSide, materialId, edged));
		}
	}

    @Override
    public <Data> void createAttribute(Attribute2 att, Data data) {}

    @Override
    public <Data> void createAttribute(String materialId, Attribute2 att, Data data) {}

    @Override
    public <Data> void updateAttribute(String materialName, Attribute2 att, Data value) {}

}
