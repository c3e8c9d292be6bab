/*
 * Handles a click for a ToolAlbumFullscreen by fetching its album controller and, when one exists,
 * calling isEmpty on it. Kinds 0 and 1 run identical steps, and the owner must be a
 * ToolAlbumFullscreen.
 */
package unnamed;

import android.view.View;

import app.search.panel.PhotoGallery;
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolAlbumFullscreen;

public final class SelectionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0:
                PhotoGallery gallery = ((ToolAlbumFullscreen) owner).getAlbumController();
                // A fullscreen view without a controller makes the click do nothing.
                if (gallery != null) {
                    gallery.isEmpty();
                }
                break;
            case 1:
                PhotoGallery otherGallery = ((ToolAlbumFullscreen) owner).getAlbumController();
                if (otherGallery != null) {
                    otherGallery.isEmpty();
                }
                break;
            default:
                throw null;
        }
    }

    public SelectionClickListener(final int kind, final Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
