/*
 * Declares the callbacks for working with a configuration: banner state and visibility, menu and
 * detail panels, step navigation, loading, gallery, photo and file actions, cart handling, and
 * undo and redo. Only isBannerVisible and isMenuOpen return a value, so they let a caller query
 * the current state before acting; every other member returns nothing.
 */
package app.listeners

import app.configurator.presenter.ConfigOpenRequest
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.PointOfInformation
import java.io.File

interface ConfigurationListener {
  /**
   * Banner state given to updateBanner, along with whether to animate and an optional recap.
   */
  enum class BannerState {
    DISABLED,
    ENABLED,
    HIDDEN
  }

  /**
   * Cart mode, used both as the source in onCartAction and as the new value in onModeChanged.
   */
  enum class CartMode {
    CART,
    DIRECT_SEND,
    NONE
  }

  fun updateBanner(state: BannerState, withAnimation: Boolean, recap: TopBannerRecap?)
  fun setBannerVisible(isVisible: Boolean)
  fun isBannerVisible(): Boolean
  fun onHideBanner()

  fun isMenuOpen(): Boolean
  fun onCloseDetails()
  fun onShowDetails()

  /**
   * Called when the callback should display a Point Of Information.
   */
  fun showPointOfInformation(poi: PointOfInformation)
  fun onClose()
  fun onPrevious()
  fun onNext()
  fun onStart2()
  fun onStop2()
  /**
   * The request is nullable, so callers may open options without a specific request.
   */
  fun showOptions(request: ConfigOpenRequest?)
  fun onSelectConfiguration(configuration: Configuration)
  fun onValidate()
  fun onEdit()
  fun onCancel()
  fun showCategory(configuration: Configuration, category: Category?)
  fun showCategoryChooser(category: ConfigurationViewCategoryChooser)
  fun showConfiguration(configuration: Configuration)
  fun setLoading(isLoading: Boolean)
  fun onRefreshView()
  fun onSave()
  fun onOpenGallery()
  fun onPhoto()
  fun onDelete()
  fun onRename()
  fun onShare()
  fun onFavorite()
  fun onDuplicate()
  fun onFileSelected(selectedFile: File)
  fun onConfigure(configuration: Configuration)
  fun onCartAction(source: CartMode)
  fun onModeChanged(newMode: CartMode)
  fun onReload()
  fun onUndo()
  fun onRedo()
  fun onClear()
}
