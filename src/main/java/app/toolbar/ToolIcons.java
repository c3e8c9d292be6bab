/*
 * A plain holder handed to the poi controller: skin, style and layer are fixed at construction,
 * while buttonIcons stays null until the controller assigns it, so code reading it earlier must
 * expect null.
 */
package app.toolbar;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Host of the 3D poi toolbar: the skin and button style the toolbar is drawn with, and the layer
 * of the UI stage it is added to. The poi controller builds its {@link ButtonIcons} from it on
 * init and keeps it here.
 */
public class ToolIcons {

    /** Skin the toolbar labels are drawn with; it must hold a default label style. */
    public final Skin skin;
    /** Style of every toolbar button. */
    public final Button.ButtonStyle style;
    /** Layer of the UI stage that holds the toolbar. */
    public final Group layer;
    /** The toolbar, once the poi controller has built it. */
    public ButtonIcons buttonIcons;

    public ToolIcons(final Skin skin, final Button.ButtonStyle style, final Group layer) {
        this.skin = skin;
        this.style = style;
        this.layer = layer;
    }
}
