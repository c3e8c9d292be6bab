/*
 * Tells which cupboard part a profile file belongs to from the lowercased start of its name.
 */
package app.cupboard.door.panel;

import java.util.Locale;

/**
 * The part a profile file is for, told by the start of its name ("back_x12.prf" is a back
 * profile).
 */
public enum PanelType {
    BACK_PANEL("back"),
    FRONT_PANEL("front"),
    SHELF_PANEL("shelf"),
    SIDE_PANEL("side");

    public final String prefix;

    PanelType(String prefix) {
        this.prefix = prefix;
    }

    /** @return the type the file name starts with, or null for a file that is no profile */
    public static PanelType defineType(String fileName) {
        // Locale.ROOT lowercases the same way under any device locale, so BACK_x1.prf is a back
        // profile everywhere.
        final String name = fileName.toLowerCase(Locale.ROOT);
        for (PanelType type : values()) {
            // A bare prefix match, so sidecar.prf counts as a side profile.
            if (name.startsWith(type.prefix)) {
                return type;
            }
        }
        // Returns null rather than throwing, and ComposedFurniture skips such files.
        return null;
    }
}
