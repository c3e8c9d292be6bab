/*
 * Mutable public booleans, all false when made; ButtonIcons.setFlags copies only the four can
 * flags, so visible, active, highlight, partsCache and debugFlag never reach the toolbar that way.
 */
package app.ui.buttons;

/**
 * What the toolbar of a furniture offers and how it shows: the actions the furniture allows and
 * the state of its toolbar.
 */
public class ToolbarFlags {

    public boolean canAdd;
    public boolean canReplace;
    public boolean canShade;
    public boolean canDelete;

    /**
     * The toolbar is shown, active, and draws the furniture highlighted.
     */
    public boolean visible;
    public boolean active;
    public boolean highlight;

    /**
     * Whether the parts of the furniture's POIs are drawn already; cleared to draw them again.
     */
    public boolean partsCache;

    public boolean debugFlag;
}
