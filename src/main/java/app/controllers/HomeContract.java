/*
 * Defines what the home screen's fragments may ask of their controller: building and showing slide
 * panels, reading the HomeState, reacting to photo points and shortcuts, and opening furniture,
 * catalogs or search. Two default methods tie it to other members: showEmpty forwards to
 * clearSelection, and openSearch starts the catalog search from getContext(). Each
 * HomePageNavigation is one button's binding, kept Serializable for saved instance state, and
 * HomeState groups two of them with the slide list. Brand maps each home page style to the
 * navigation layout used for its shortcuts.
 */
package app.controllers;

import androidx.annotation.Nullable;

import com.talrerel.quadenix.android.activities.CatalogActivity;
import com.talrerel.quadenix.android.activities.fragments.home.HomeSlideGridFragment;
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem;
import com.talrerel.quadenix.core.model.objects.server.Catalog;
import com.talrerel.quadenix.core.model.objects.server.Category;
import com.talrerel.quadenix.core.model.objects.server.Company;
import com.talrerel.quadenix.core.model.objects.server.Furniture;
import com.talrerel.quadenix.core.model.objects.server.HomePageShortcut;
import com.talrerel.quadenix.core.model.objects.server.HomeSlide;
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation;
import com.talrerel.quadenix.core.model.objects.server.Project;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.activities.base.BaseActivity;
import app.search.panel.HomeSlidesView;
import app.search.panel.SlidePanel;
import app.showcase.PhotoPointCallback;
import app.showcase.PhotoPointListener;

/**
 * The home screen's controller (the screen of ScreenHost.Destination.HOME) as its fragments see
 * it: the two home buttons' bindings, the
 * slides, the selected photo point and the actions of the home page. A Java interface, so that
 * callers read {@code getProjectNavigation()} as {@code projectNavigation}.
 */
public interface HomeContract extends HomeSlidesView, PhotoPointListener {

    /** Builds the buttons' bindings once; later calls do nothing. */
    void init();

    /** Builds the bindings if not done yet and registers {@code panel} (when not null). */
    void showPanel(@Nullable SlidePanel panel);

    void removePanel(SlidePanel panel);

    /** Opens the item (video or catalog) the app stored for the home screen, if any. */
    void refreshSlides();

    HomeState getState();

    /** A null source notifies every attached callback. */
    @Override
    void onPointChanged(@Nullable PhotoPointCallback source, @Nullable PhotoPointOfInformation information);

    /** Clears the selected point and tells the registered panels. */
    void clearSelection();

    /** The empty home: no photo point selected, which clears the panels' selection. */
    @Override
    default void showEmpty() {
        // An empty home is handled exactly like a cleared selection, so overriding clearSelection
        // changes both.
        clearSelection();
    }

    /** The home page's look, read once from the homepage_style_value resource. */
    Brand getProjectNavigation();

    void openFurniture(Furniture furniture);

    /** Runs what a home page shortcut stands for; a null shortcut clears the selected point. */
    void handleShortcut(@Nullable HomePageShortcut shortcut);

    void showSlideDetails(@Nullable SlidePanel panel, @Nullable HomeSlide slide, HomeSlideGridFragment.UpdateType type);

    void visualizeFurniture(Furniture furniture);

    /** The activity the controller is bound to (BaseController's). */
    BaseActivity getContext();

    /** Opens the furniture search: the first catalog's results, or the catalogs to search in. */
    default void openSearch() {
        // The bound activity is the start context. The search item comes from CatalogItem.Factory,
        // not from the home state.
        CatalogActivity.start(getContext(), CatalogItem.Factory.createSearchResults());
    }

    /** What a home button opens; INVISIBLE hides the button. */
    enum BindingType {
        /**
         * The starting value of every new binding, and the value reset() returns to.
         */
        INVISIBLE,
        CATALOGS,
        MAIN_CATEGORIES,
        SPRINGBOARD,
        BOUND_CATEGORY,
        SLIDES
    }

    /** The home page styles the app ships (the ids homepage_style_*). */
    enum Brand {
        BOBOCHIC,
        CLASSIC,
        LUIS_SILVA,
        MAISONS_DU_MONDE,
        MECAZZA,
        POLDEM_NOEME,
        ROCHE_BOBOIS,
        STRESSLESS;

        // For SlideHomepageFragment: the shortcuts layout of the style; the classic style takes
        // the fragment's default (titled) shortcuts, other brands without a layout of their own
        // name the horizontal one.
        public Project.ProjectNavigationType getNavigationType() {
            // Styles without their own case fall to HORIZONTAL; four of the eight take that
            // branch.
            switch (this) {
                case CLASSIC: return Project.ProjectNavigationType.CLASSIC;
                case LUIS_SILVA: return Project.ProjectNavigationType.VERTICAL_LUISSILVA;
                case MAISONS_DU_MONDE: return Project.ProjectNavigationType.MAISONS_DU_MONDE;
                case STRESSLESS: return Project.ProjectNavigationType.STRESSLESS;
                default: return Project.ProjectNavigationType.HORIZONTAL;
            }
        }
    }

    /**
     * One home button's binding. It is saved in the instance state: the binding type and label
     * survive; the catalog, company and category are not serializable and are bound again by the
     * controller on its next start.
     */
    class HomePageNavigation implements Serializable {
        /**
         * A fixed id keeps saved bindings readable for as long as the serialized fields stay
         * compatible.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Starts as INVISIBLE, so a fresh binding shows no button until a type is set.
         */
        private BindingType bindingType = BindingType.INVISIBLE;
        /**
         * Transient, so after the state is restored this field is null until it is bound again;
         * company and category below behave the same.
         */
        @Nullable public transient Catalog catalog;
        @Nullable public transient Company company;
        @Nullable public transient Category category;
        /**
         * The only nullable field that survives serialization.
         */
        @Nullable public String label;

        public BindingType binding() {
            return bindingType;
        }

        public void setBindingType(BindingType bindingType) {
            this.bindingType = bindingType;
        }

        /** Back to a hidden button with nothing bound. */
        public void reset() {
            // Every field is cleared, transient or not, so nothing of the old binding remains.
            bindingType = BindingType.INVISIBLE;
            catalog = null;
            company = null;
            category = null;
            label = null;
        }

        /** Takes every field of {@code other}; a null other resets this binding. */
        public void copyFrom(@Nullable HomePageNavigation other) {
            // A null source counts as an empty binding, not as an error.
            if (other == null) {
                reset();
                return;
            }
            bindingType = other.bindingType;
            // Catalog, company and category are assigned by reference, so both bindings then point
            // to the same objects.
            catalog = other.catalog;
            company = other.company;
            category = other.category;
            label = other.label;
        }
    }

    /** What the home screen shows: both buttons, the slides and the selected slide. */
    class HomeState {
        /**
         * Final, so a button is changed in place (through copyFrom, reset or its fields) and never
         * replaced.
         */
        public final HomePageNavigation primary = new HomePageNavigation();
        public final HomePageNavigation secondary = new HomePageNavigation();
        /**
         * Also final, so the slides are edited within this one list.
         */
        public final List<HomeSlide> slides = new ArrayList<>();
        /**
         * Null when no slide is selected.
         */
        @Nullable public HomeSlide selectedSlide;
    }
}
