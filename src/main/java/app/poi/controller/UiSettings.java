/*
 * Holds the UI mode and toolbar type used for the point-of-interest UI, plus an extras flag that
 * the two-argument constructor sets to false.
 */
package app.poi.controller;

public class UiSettings {
    public UiMode uiMode;
    public ToolbarType toolbarType;

    /**
     * Any toolbar type other than NO_TOOLBAR, including a null one, counts as having a toolbar.
     */
    public boolean hasToolbar() {
        return toolbarType != ToolbarType.NO_TOOLBAR;
    }

    public boolean hasExtras;

    public UiSettings(UiMode mode, ToolbarType toolbarType) {
        this.uiMode = mode;
        this.toolbarType = toolbarType;
        hasExtras = false;
    }

    public UiSettings(UiMode mode, ToolbarType toolbarType, boolean hasExtras) {
        this.uiMode = mode;
        this.toolbarType = toolbarType;
        this.hasExtras = hasExtras;
    }

    public enum UiMode {
        NO_UI,
        ONLY_ADD_POI,
        ADD_AND_SHADE_POI,
        ALL_POI,
        ONLY_ACCESSORY_POI,
        ONLY_SHADE_POI
    }

    ;

    public enum ToolbarType {
        VERTICAL,
        HORIZONTAL,
        CIRCLE_ARC,
        ONLY_DELETE,
        NO_TOOLBAR
    }
}
