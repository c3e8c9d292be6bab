/*
 * Builds a libGDX table of four fixed buttons and shows only those the copied flags allow. Add and
 * delete go to the poi controller's dispatchAction; replace and shade set the mode, then call a
 * controller focus method. The expected order is setFlags, then setOpen(true), whose refresh
 * rebuilds the row and reapplies the mode before the table shows. The buttons are made once and
 * only re-added, never recreated.
 */
package app.toolbar;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.poi.controller.PoiController;
import app.ui.buttons.ToolbarFlags;
import app.ui.selection.PoiClickHandler;

/**
 * The toolbar shown beside the focused furniture in 3D: one button per action the furniture
 * allows (add, replace, shade, delete), the button of the current {@link ToolbarMode} checked.
 * Its buttons act through the poi controller; the controller opens, closes and places it.
 */
public class ButtonIcons extends Table {

    /**
     * What the toolbar is doing; the controller reads the ordinals (1 replace, 2 shade), so the
     * order is kept.
     */
    public enum ToolbarMode {
        FREE, REPLACE, SHADE
    }

    /**
     * Starts FREE, which leaves both checkable buttons unchecked; setMode keeps the check states
     * in step, while writing this field directly does not.
     */
    public ToolbarMode mode;
    /** Actions offered, copied from the focused furniture by setFlags. */
    public final ToolbarFlags flags;
    public final PoiController controller;

    public final Button addButton;
    public final Button replaceButton;
    public final Button shadeButton;
    public final Button deleteButton;

    public ButtonIcons(final Skin skin, final PoiController controller, final Button.ButtonStyle style) {
        this.controller = controller;
        this.flags = new ToolbarFlags();
        this.mode = ToolbarMode.FREE;
        this.addButton = createButton(skin, style, "Add", new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                dispatch(PoiClickHandler.AddMode.ADD);
            }
        });
        this.replaceButton = createButton(skin, style, "Replace", new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                // The mode already reads REPLACE by the time focusSelection runs.
                setMode(ToolbarMode.REPLACE);
                controller.focusSelection(true);
            }
        });
        this.shadeButton = createButton(skin, style, "Shade", new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                setMode(ToolbarMode.SHADE);
                controller.focusShade(true);
            }
        });
        this.deleteButton = createButton(skin, style, "Delete", new ClickListener() {
            @Override
            public void clicked(final InputEvent event, final float x, final float y) {
                dispatch(PoiClickHandler.AddMode.DELETE);
            }
        });
        // Closed until the controller opens it on a focused furniture.
        setVisible(false);
    }

    private static Button createButton(final Skin skin, final Button.ButtonStyle style, final String text,
                                       final ClickListener listener) {
        final Button button = new Button(style);
        button.add(new Label(text, skin)).pad(8F);
        // Checked state follows the mode only, never a tap.
        button.setProgrammaticChangeEvents(false);
        button.addListener(listener);
        return button;
    }

    // Add and delete act on the selected poi; without one there is nothing to act on.
    private void dispatch(final PoiClickHandler.AddMode action) {
        if (controller.selectedPoi != null) {
            controller.dispatchAction(action);
        }
    }

    /**
     * A tap first runs the Button's own click handling, added in its constructor and so notified
     * first, which toggles its checked state. setMode then sets both checkable buttons from the
     * mode, so a second tap on Replace leaves it checked, and FREE unchecks both.
     */
    public void setMode(final ToolbarMode mode) {
        this.mode = mode;
        replaceButton.setChecked(mode == ToolbarMode.REPLACE);
        shadeButton.setChecked(mode == ToolbarMode.SHADE);
    }

    /** Copies the actions the furniture offers; refresh shows them. */
    public void setFlags(final ToolbarFlags source) {
        // Copies the four action flags by value, so later changes to source reach the toolbar only
        // through another setFlags; the other fields of source are ignored.
        flags.canAdd = source.canAdd;
        flags.canReplace = source.canReplace;
        flags.canShade = source.canShade;
        flags.canDelete = source.canDelete;
    }

    public boolean isOpen() {
        return isVisible();
    }

    public void setOpen(final boolean open) {
        // Refreshes before showing so the row matches the latest flags; closing only hides and
        // keeps the row as it was.
        if (open) {
            refresh();
        }
        setVisible(open);
    }

    /** Lays out one button per offered action, in a row, the current mode's button checked. */
    public void refresh() {
        // Example: with only canAdd and canDelete the row is Add, Delete; the order is always add,
        // replace, shade, delete, and pack then sizes the table to that row.
        clearChildren();
        if (flags.canAdd) add(addButton);
        if (flags.canReplace) add(replaceButton);
        if (flags.canShade) add(shadeButton);
        if (flags.canDelete) add(deleteButton);
        setMode(mode);
        pack();
    }
}
