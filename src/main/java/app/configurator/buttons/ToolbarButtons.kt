/*
 * Builds the configurator's four toolbar bars from one table of slots, each pairing a button id
 * with a bar and a predicate over resources and mode. Building a bar filters that table, makes a
 * fresh view and menu for each shown button, and updates the shown-ids map and availableButtons so
 * ids still shown in another bar are kept. The groups reach a bar through place, either at once in
 * showButtons or when an animation starts in addAnimators. A click on any view handles its id's
 * input and then tells the listener.
 */
package app.configurator.buttons

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.Button
import app.listeners.ActionListener.Action
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonContainer
import com.talrerel.quadenix.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * The 3D configurator's toolbar: which buttons stand on each edge of the view (left, right, top,
 * bottom) for a mode, as the app's flags allow them ([ButtonMenu]s of [app.configurator.buttons.MenuButton]s),
 * their views, and the animators that put them in the [TalrerelButtonContainer]'s bars.
 */
class ToolbarButtons(private val context: Context, private val listener: Listener?) {

    /**
     * The toolbar's buttons; each click forwards its [buttonInput] to the configurator. The
     * ordinals are the help steps' keys (HelpStepProvider).
     */
    enum class ButtonId(val buttonInput: Action) {
        /**
         * Ordinals serve as help-step keys, so inserting or reordering entries shifts the key of
         * every later entry; new ids belong at the end.
         */
        ADD_FURNITURE(Action.ADD_FURNITURE),
        BOOKMARKS(Action.BOOKMARKS),
        SEE_AT_HOME(Action.CAMERA_MODES),
        MENU_GENERAL(Action.MENU_GENERAL),
        PROJECT(Action.PROJECT_EDIT),
        PROJECT_SAVE(Action.PROJECT_SAVE),
        CONFIGURE_ACCESSORIES(Action.CONFIGURE_ACCESSORIES),
        CONFIGURE_SHADES(Action.CONFIGURE_SHADES),
        DATASHEET(Action.DATASHEET),
        DIRECT_SEND(Action.DIRECT_SEND),
        DRAWING_CLEAR(Action.DRAWING_CLEAR),
        DRAWING_VALIDATE(Action.DRAWING_VALIDATE),
        DRAWING_REDO(Action.DRAWING_REDO),
        DRAWING_UNDO(Action.DRAWING_UNDO),
        ERASER_FIX_BEGIN(Action.ERASER_FIX_BEGIN),
        ERASER_FIX_CANCEL(Action.ERASER_FIX_CANCEL),
        ERASER_FIX_RESET(Action.ERASER_FIX_RESET),
        ERASER_FIX_VALIDATE(Action.ERASER_FIX_VALIDATE),
        LINE_EDITOR_CLEAR(Action.LINE_EDITOR_CLEAR),
        LINE_EDITOR_VALIDATE(Action.LINE_EDITOR_VALIDATE_RESULT),
        CART(Action.CART),
        ADD_TO_CART(Action.ADD_TO_CART),
        MENU_CONFIGURATOR(Action.MENU_CONFIGURATOR),
        MENU_END_ACTIONS(Action.MENU_END_ACTIONS),
        SETTINGS(Action.SETTINGS),
        DRAWING_BEGIN(Action.DRAWING_BEGIN),
        MULTISELECTION(Action.PROJECT_TOP_MULTISELECTION),
        NEXT_PRODUCT(Action.NEXT_PRODUCT),
        POIC(Action.POIC),
        POII(Action.POII),
        PREVIOUS_PRODUCT(Action.PREVIOUS_PRODUCT),
        PRICE_TOGGLE(Action.PRICE_TOGGLE),
        PROJECT_CREATE(Action.PROJECT_CREATE),
        /**
         * Several ids map to one action: the project-create trio, RESET and RESET_AR, PHOTO and
         * PHOTO_AS_SHARE, the two switches, and PROJECT with PROJECT_IN_MORE. The id, not the
         * action, picks the slot, the label and the help step, so one action can sit in different
         * bars or modes.
         */
        PROJECT_CREATE_ROOM(Action.PROJECT_CREATE),
        PROJECT_CREATE_CAPTURE(Action.PROJECT_CREATE),
        PROJECT_IN_MORE(Action.PROJECT_EDIT),
        REMOVE_FURNITURE(Action.REMOVE_FURNITURE),
        REPLACE_FURNITURE(Action.REPLACE_FURNITURE),
        RESET(Action.RESET),
        RESET_AR(Action.RESET),
        EDIT_CAPTURE(Action.EDIT_CAPTURE),
        LINE_EDITOR_BEGIN(Action.LINE_EDITOR_BEGIN),
        PHOTO(Action.PHOTO),
        PHOTO_AS_SHARE(Action.PHOTO),
        SWITCH_360(Action.SWITCH_3D),
        SWITCH_AR(Action.SWITCH_3D),
        THEMES(Action.THEMES),
        VIDEOS(Action.VIDEOS),
        VERTICALITY_VALIDATE(Action.VERTICALITY_VALIDATE),
        WEB(Action.WEB),
        WHITEPAGE_OPEN_CAMERA(Action.WHITEPAGE_OPEN_CAMERA),
        WHITEPAGE_TAKE_PHOTO(Action.WHITEPAGE_TAKE_PHOTO),
        WHITEPAGE_CANCEL(Action.WHITEPAGE_CANCEL),
        WHITEPAGE_VALIDATE(Action.WHITEPAGE_VALIDATE),
        RALRALIX_TOOLS(Action.RALRALIX_TOOLS_OPENING)
    }

    /** Told after a toolbar button's action, so the screen refreshes what depends on it. */
    fun interface Listener {
        /**
         * Called by each view's click after the input is handled; which button fired is not
         * passed.
         */
        fun onAction()
    }

    /** A menu's toggle: after the bars change, its view shows whether the menu is opened. */
    class MenuButton(val menu: ButtonMenu) {
        /**
         * Walks every button of the menu, hidden ones included, so a button displayed again
         * already shows the right state; buttons without a menuView are skipped.
         */
        fun update() {
            for (button in menu.getButtons(onlyDisplayed = false)) {
                button.menuView?.isActivated = menu.opened
            }
        }
    }

    /** Boolean flags of the app's resources (the toolbar's configuration). */
    class ResourceFlags {
        /**
         * Resources.getBoolean throws Resources.NotFoundException for an id with no boolean
         * resource, and that exception reaches the caller.
         */
        fun getBoolean(resources: Resources, id: Int): Boolean = resources.getBoolean(id)

        /**
         * Same read as getBoolean under another name; neither caches, so each call reads the
         * resources anew.
         */
        fun isEnabled(resources: Resources, id: Int): Boolean = getBoolean(resources, id)
    }

    /** A flag read in a context's resources, through given flags. */
    class FlagCheck {
        /**
         * Reads through the given flags object rather than straight from the context's resources.
         */
        fun check(flags: ResourceFlags, context: Context, id: Int): Boolean =
            flags.getBoolean(context.resources, id)
    }

    /** One button: its bar, and whether the flags show it in a mode. */
    private class Slot(val id: ButtonId, val position: TalrerelButtonLayout.Position, val shown: (Resources, Mode3d) -> Boolean)

    /**
     * Order within a bar is display order, because groups keeps the filter's order. An id may sit
     * in two bars: RESET and RESET_AR are in both RIGHT and BOTTOM, with opposite arguments to
     * ResetButtonVisibility. The predicates run at every build and read the resources and mode at
     * that moment, so a flag or mode change shows on the next build.
     */
    private val slots: List<Slot> = listOf(
        Slot(ButtonId.ADD_FURNITURE, TalrerelButtonLayout.Position.LEFT) { r, _ -> MultimeubleEnabledCheck(r) },
        Slot(ButtonId.BOOKMARKS, TalrerelButtonLayout.Position.LEFT) { r, _ -> BookmarksEnabledCheck(r) },
        Slot(ButtonId.DATASHEET, TalrerelButtonLayout.Position.LEFT) { r, _ -> DatasheetEnabledCheck(r) },
        Slot(ButtonId.THEMES, TalrerelButtonLayout.Position.LEFT) { r, _ -> ThemeButtonCheck(r) },
        Slot(ButtonId.VIDEOS, TalrerelButtonLayout.Position.LEFT) { r, _ -> VideosEnabledGetter(r) },
        Slot(ButtonId.WEB, TalrerelButtonLayout.Position.LEFT) { r, _ -> WebLinkIn3dGetter(r) },
        Slot(ButtonId.CONFIGURE_SHADES, TalrerelButtonLayout.Position.LEFT) { r, _ -> InAppSeparatedConfigCheck(r) },
        Slot(ButtonId.CONFIGURE_ACCESSORIES, TalrerelButtonLayout.Position.LEFT) { r, _ -> InAppSeparatedConfigCheck(r) },
        Slot(ButtonId.REPLACE_FURNITURE, TalrerelButtonLayout.Position.LEFT) { r, _ -> MultimeubleEnabledCheck(r) },
        Slot(ButtonId.REMOVE_FURNITURE, TalrerelButtonLayout.Position.LEFT) { r, _ -> MultimeubleEnabledCheck(r) },
        // The white page camera's photo has its own button; in AR, "project create" takes the AR photo.
        Slot(ButtonId.PROJECT_CREATE, TalrerelButtonLayout.Position.RIGHT) { r, m -> m != Mode3d.WHITEPAGE_CAMERA && ProjectsButtonVisibility(false, m)(r) },
        Slot(ButtonId.WHITEPAGE_TAKE_PHOTO, TalrerelButtonLayout.Position.RIGHT) { _, m -> m == Mode3d.WHITEPAGE_CAMERA },
        Slot(ButtonId.PHOTO, TalrerelButtonLayout.Position.RIGHT) { r, _ -> PhotoButtonCheck(r) },
        Slot(ButtonId.PHOTO_AS_SHARE, TalrerelButtonLayout.Position.RIGHT) { r, _ -> PhotoAsShareInMoreCheck(this, context, false)(r) },
        Slot(ButtonId.DIRECT_SEND, TalrerelButtonLayout.Position.RIGHT) { r, _ -> DirectSendInMoreCheck(this, context, false)(r) },
        Slot(ButtonId.CART, TalrerelButtonLayout.Position.RIGHT) { r, _ -> CartInMoreCheck(false)(r) },
        Slot(ButtonId.RESET, TalrerelButtonLayout.Position.RIGHT) { r, m -> m != Mode3d.AR && ResetButtonVisibility(true)(r) },
        Slot(ButtonId.RESET_AR, TalrerelButtonLayout.Position.RIGHT) { r, m -> m == Mode3d.AR && ResetButtonVisibility(true)(r) },
        Slot(ButtonId.WHITEPAGE_VALIDATE, TalrerelButtonLayout.Position.RIGHT) { _, m -> m == Mode3d.WHITEPAGE_EDITOR },
        Slot(ButtonId.DRAWING_VALIDATE, TalrerelButtonLayout.Position.RIGHT) { _, m -> m == Mode3d.MASK_EDITOR },
        Slot(ButtonId.VERTICALITY_VALIDATE, TalrerelButtonLayout.Position.RIGHT) { _, m -> m == Mode3d.VERTICALITY },
        Slot(ButtonId.SWITCH_360, TalrerelButtonLayout.Position.RIGHT) { r, m -> m != Mode3d.VIEWER && ViewerModeChecker(context)(r) },
        // The 360 view's way back to AR (the same switch, which the configurator turns to AR from the 360 view).
        Slot(ButtonId.SWITCH_AR, TalrerelButtonLayout.Position.RIGHT) { r, m -> m == Mode3d.VIEWER && ModelConfiguration.isARAvailable && ViewerModeChecker(context)(r) },
        // The screenshot generator's tools (scripts, exports, reports): only in that build.
        Slot(ButtonId.RALRALIX_TOOLS, TalrerelButtonLayout.Position.RIGHT) { _, _ -> ModelConfiguration.isScreenshotGenerator },
        Slot(ButtonId.PRICE_TOGGLE, TalrerelButtonLayout.Position.TOP) { r, _ -> PriceToggleCheck(r) },
        Slot(ButtonId.MULTISELECTION, TalrerelButtonLayout.Position.TOP) { r, _ -> MultiSelectionCheck(r) },
        Slot(ButtonId.POIC, TalrerelButtonLayout.Position.BOTTOM) { r, _ -> PoicEnabledCheck(r) },
        Slot(ButtonId.POII, TalrerelButtonLayout.Position.BOTTOM) { r, _ -> DimensionsMainCheck(true)(r) },
        Slot(ButtonId.PREVIOUS_PRODUCT, TalrerelButtonLayout.Position.BOTTOM) { r, _ -> NavigationEnabledCheck(r) },
        Slot(ButtonId.NEXT_PRODUCT, TalrerelButtonLayout.Position.BOTTOM) { r, _ -> NavigationEnabledCheck(r) },
        Slot(ButtonId.RESET, TalrerelButtonLayout.Position.BOTTOM) { r, m -> m != Mode3d.AR && ResetButtonVisibility(false)(r) },
        Slot(ButtonId.PROJECT_IN_MORE, TalrerelButtonLayout.Position.BOTTOM) { r, m -> ProjectsButtonVisibility(true, m)(r) },
        Slot(ButtonId.RESET_AR, TalrerelButtonLayout.Position.BOTTOM) { r, m -> m == Mode3d.AR && ResetButtonVisibility(false)(r) },
    )

    /** The buttons shown at the last build, by id (what the help steps may point at). */
    val availableButtons = ArrayList<ButtonId>()

    /** The ids each bar showed at its last build. */
    private val shownIds = HashMap<TalrerelButtonLayout.Position, List<ButtonId>>()

    /** Groups of [position] for [mode3d]: each shown button alone in its group. */
    private fun groups(position: TalrerelButtonLayout.Position, mode3d: Mode3d): List<TalrerelButtonLayout.ButtonGroup> {
        // distinctBy keeps the first slot of each id, so an id listed twice for one bar shows
        // once.
        val shown = slots.filter { it.position == position && it.shown(context.resources, mode3d) }
            .distinctBy { it.id }
        // Ids the other bars showed at their own last build; a bar never built yet adds nothing.
        val elsewhere = shownIds.filterKeys { it != position }.values.flatten().toSet()
        // Recorded even when empty, so a bar that a mode change emptied no longer counts as
        // showing its ids.
        shownIds[position] = shown.map { it.id }
        // Drops this bar's possible ids unless another bar still shows them; the shown ones are
        // re-added below. Example: RIGHT showed RESET at its last build, then BOTTOM is rebuilt in
        // AR, where its RESET is hidden. RESET is in elsewhere, so it stays available.
        availableButtons.removeAll(slots.filter { it.position == position }.map { it.id }.toSet() - elsewhere)
        // Every shown slot gets a new button, view and menu, so views from an earlier build are
        // never reused; the group is whatever buildLayout returns.
        return shown.map { slot ->
            val button = app.configurator.buttons.MenuButton(slot.id)
            button.view = newView(slot.id)
            val menu = ButtonMenu(slot.id, button, null)
            // The check keeps availableButtons free of duplicates when another bar already added
            // the id.
            if (slot.id !in availableButtons) availableButtons += slot.id
            menu.buildLayout()
        }
    }

    /** The view of one button: a click forwards its input, then tells [listener]. */
    private fun newView(id: ButtonId): View = Button(context).apply {
        // Both contentDescription and tag carry the id, so a view can be matched back to its
        // button. The text comes from the name, e.g. ADD_FURNITURE shows as "add furniture".
        contentDescription = id.name
        text = id.name.lowercase().replace('_', ' ')
        tag = id
        // The input is handled before the listener is told, so the listener runs after the action;
        // with a null listener only the input is handled.
        setOnClickListener { v ->
            ButtonInputClickListener(id).onClick(v)
            listener?.onAction()
        }
    }

    /**
     * Builds from layout.position, so whatever bar is passed gets its own buttons; animate is then
     * set on every button of the returned groups.
     */
    fun leftButtons(layout: TalrerelButtonLayout, mode3d: Mode3d, animate: Boolean) =
        groups(layout.position, mode3d).onEach { group -> group.buttons.forEach { it.animate = animate } }

    fun rightButtons(layout: TalrerelButtonLayout, mode3d: Mode3d, animate: Boolean) =
        groups(layout.position, mode3d).onEach { group -> group.buttons.forEach { it.animate = animate } }

    /** The top bar's buttons do not depend on the mode (the price and the multiselection). */
    fun topButtons() = groups(TalrerelButtonLayout.Position.TOP, Mode3d.SERVER_DEFAULT)

    fun bottomButtons(layout: TalrerelButtonLayout, mode3d: Mode3d, animate: Boolean) =
        groups(layout.position, mode3d).onEach { group -> group.buttons.forEach { it.animate = animate } }

    /**
     * Adds to [animators] what puts [groups] in [layout] in place of the groups it shows: the
     * bar's groups change when the animation starts, and each new button fades in.
     */
    fun addAnimators(animators: MutableList<Animator>, layout: TalrerelButtonLayout, groups: List<TalrerelButtonLayout.ButtonGroup>) {
        // Animates 0 to 1 only for its start callback, so place runs when whoever plays the list
        // starts it, not when addAnimators is called.
        val swap = ValueAnimator.ofFloat(0f, 1f)
        swap.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The groups change at the start, so the fades act on views that are already in
                // the bar.
                place(layout, groups)
            }
        })
        animators += swap
        for (group in groups) {
            for (button in group.buttons) {
                // One fade per button, from 0 to full alpha. The list does not order them against
                // the swap; that is left to whoever plays it.
                animators += ObjectAnimator.ofFloat(button.view, View.ALPHA, 0f, 1f)
            }
        }
    }

    /** Puts [groups] in [layout] at once, the others taken out. */
    private fun place(layout: TalrerelButtonLayout, groups: List<TalrerelButtonLayout.ButtonGroup>) {
        // Example: the bar shows A and B, and groups hold B and C. A is replaced by null and so
        // removed, B is replaced in place, and C is added.
        val keys = ArrayList<ButtonId>()
        layout.collectGroupKeys(keys)
        val wanted = groups.map { it.identifier }.toSet()
        for (key in keys) {
            if (key !in wanted) layout.replaceGroup(key, null, null)
        }
        for (group in groups) {
            // An identifier already in the bar goes through replaceGroup, a new one through
            // addGroup.
            if (layout.containsGroup(group.identifier)) layout.replaceGroup(group.identifier, group, null)
            else layout.addGroup(group)
        }
    }

    /** Shows the buttons of [mode3d] in the container's bars at once, without animation. */
    fun showButtons(container: TalrerelButtonContainer, mode3d: Mode3d) {
        // Each bar is built and placed in turn (left, right, top, bottom), so availableButtons and
        // shownIds reflect all four when this returns.
        val left = container.getLayout(TalrerelButtonLayout.Position.LEFT)
        val right = container.getLayout(TalrerelButtonLayout.Position.RIGHT)
        val top = container.getLayout(TalrerelButtonLayout.Position.TOP)
        val bottom = container.getLayout(TalrerelButtonLayout.Position.BOTTOM)
        place(left, leftButtons(left, mode3d, false))
        place(right, rightButtons(right, mode3d, false))
        // The top bar ignores mode3d; topButtons builds it with SERVER_DEFAULT.
        place(top, topButtons())
        place(bottom, bottomButtons(bottom, mode3d, false))
    }

    /** Rebuilds the bars for the current mode, animated when [animate]. */
    fun animateButtons(container: TalrerelButtonContainer, animate: Boolean) =
        ButtonsAnimator(this, container, animate, emptyArray()).invoke()

    /**
     * contentLazy and resourceFlags are one ResourceFlags instance under two names. isMenuEnabled
     * ignores both arguments and answers only from ModelConfiguration.isDirectSendEnabled.
     */
    companion object {
        /** The toolbar's resource flags. */
        @JvmField
        val contentLazy = ResourceFlags()

        /** The same flags, read as "is this button enabled". */
        @JvmField
        val resourceFlags = contentLazy

        /** Whether the photo as share takes the direct send's place. */
        @JvmField
        val shareReplacesDirectSend = FlagCheck()

        /**
         * Whether the send menu (direct send) is offered in [menu]'s configurator: the
         * configuration enables direct send.
         */
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun isMenuEnabled(menu: ToolbarButtons, context: Context): Boolean =
            ModelConfiguration.isDirectSendEnabled
    }
}
