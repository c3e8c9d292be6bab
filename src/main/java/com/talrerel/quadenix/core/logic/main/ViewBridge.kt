/*
 * A single listener, registered with the configurator host, that forwards events by type to the
 * views in MainLogic.views. Banner events go to TopBannerView; loading, choosers, details and
 * buttons go to VisualizationView; catalog opening goes to CatalogView; AR changes go to ArView.
 * Each forward filters the shared set at call time, so views registered or removed later are
 * reached without registering the bridge again. Callbacks with empty bodies are consumed with no
 * effect. isBannerVisible and isMenuOpen answer from the registered views, not from the host.
 */
package com.talrerel.quadenix.core.logic.main

import app.configurator.presenter.ConfigOpenRequest
import app.listeners.ActionsChangedListener
import app.listeners.ConfigurationListener
import app.listeners.DisplayListener
import app.listeners.ModeListener
import com.talrerel.quadenix.core.logic.views.ArView
import com.talrerel.quadenix.core.logic.views.CatalogView
import com.talrerel.quadenix.core.logic.views.TopBannerView
import com.talrerel.quadenix.core.logic.views.VisualizationView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import java.io.File

/**
 * Hands what the configurator tells its listeners (banner, loading, points of information,
 * choosers, modes, actions) to the screen views registered with the session, under their
 * names. What no screen view takes is left to the configurator's other listeners.
 */
internal object ViewBridge : ConfigurationListener, ModeListener, ActionsChangedListener, DisplayListener {

    /**
     * Inline and reified, so filterIsInstance keeps the type at run time; when no view of that
     * type is registered, nothing is called.
     */
    private inline fun <reified T> each(action: (T) -> Unit) = MainLogic.views.filterIsInstance<T>().forEach(action)

    override fun updateBanner(state: ConfigurationListener.BannerState, withAnimation: Boolean, recap: TopBannerRecap?) =
        each<TopBannerView> { it.updateTopBanner(state, true, recap) }

    /** The banner follows the toolbox shown: the screens' toolbox follows it too. */
    override fun setBannerVisible(isVisible: Boolean) = each<VisualizationView> { it.refreshToolbox() }
    /**
     * True as soon as any TopBannerView is registered, whatever state the banner is in.
     */
    override fun isBannerVisible(): Boolean = MainLogic.views.any { it is TopBannerView }
    override fun onHideBanner() {}

    /**
     * The menu counts as open when any visualization view reports an open toolbox; with no such
     * view the answer is false.
     */
    override fun isMenuOpen(): Boolean = MainLogic.views.filterIsInstance<VisualizationView>().any { it.isToolboxOpen() }
    /**
     * Closing and opening details both act on the views' price details.
     */
    override fun onCloseDetails() = each<VisualizationView> { it.hidePriceDetails() }
    override fun onShowDetails() = each<VisualizationView> { it.showPriceDetails() }

    override fun showPointOfInformation(poi: PointOfInformation) = each<VisualizationView> { it.showPointOfInformation(poi) }
    override fun onClose() {}
    override fun onPrevious() {}
    override fun onNext() {}
    override fun onStart2() {}
    override fun onStop2() {}
    /** The configuration toolbox opens on [request]: the screens show its chooser. */
    override fun showOptions(request: ConfigOpenRequest?) {
        // A null request opens no chooser.
        if (request != null) each<VisualizationView> { it.showChooser(request) }
    }
    override fun onSelectConfiguration(configuration: Configuration) {}
    override fun onValidate() {}
    override fun onEdit() {}
    override fun onCancel() {}

    /** The catalog opens at [category] (nothing to open without one). */
    override fun showCategory(configuration: Configuration, category: Category?) {
        if (category != null) each<CatalogView> { it.openCatalog(configuration, category) }
    }

    override fun showCategoryChooser(category: ConfigurationViewCategoryChooser) =
        each<VisualizationView> { it.showCategoryChooser(category) }

    override fun showConfiguration(configuration: Configuration) =
        each<VisualizationView> { it.showConfigurationDetails(configuration) }

    /**
     * One callback both shows and hides loading, depending on the flag.
     */
    override fun setLoading(isLoading: Boolean) =
        each<VisualizationView> { if (isLoading) it.showLoading() else it.hideLoading() }

    /**
     * A view refresh, an actions change and the parameterless mode change all lead to
     * refreshButtons.
     */
    override fun onRefreshView() = each<VisualizationView> { it.refreshButtons() }
    override fun onSave() {}
    override fun onOpenGallery() {}
    override fun onPhoto() {}
    override fun onDelete() {}
    override fun onRename() {}
    override fun onShare() {}
    override fun onFavorite() {}
    override fun onDuplicate() {}
    override fun onFileSelected(selectedFile: File) {}
    override fun onConfigure(configuration: Configuration) {}
    override fun onCartAction(source: ConfigurationListener.CartMode) {}
    /**
     * The cart-mode overload does nothing; only the parameterless onModeChanged reaches the views.
     */
    override fun onModeChanged(newMode: ConfigurationListener.CartMode) {}
    override fun onReload() {}
    override fun onUndo() {}
    override fun onRedo() {}
    override fun onClear() {}

    /** The 3D mode changed: AR buttons and toolbox follow it, and the toolbar's buttons of the mode. */
    override fun onModeChanged() {
        // The AR views update first, then the visualization views' buttons.
        each<ArView> { it.updateArMode() }
        each<VisualizationView> { it.refreshButtons() }
    }

    /**
     * A refresh redraws the toolbox, as setBannerVisible does.
     */
    override fun refresh() = each<VisualizationView> { it.refreshToolbox() }

    override fun onActionsChanged() = each<VisualizationView> { it.refreshButtons() }

    // For the AR guidance (app/visualization/ar/ArStateRunnable): the configurator's AR and
    // tutorial states reach the screens as their view updates.
    /** The AR state changed: the AR views show its guidance. */
    override fun onViewUpdated() = each<ArView> { it.updateArMode() }

    override fun onShown() {}
    override fun onEditorStateChanged() {}
    override fun onSaveRequested() {}
    override fun onStateSaved() {}
    override fun onRefresh() {}
}
