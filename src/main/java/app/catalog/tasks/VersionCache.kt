package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.DbCursor
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.server.Version

/** Caches the version row read from the database. */
class VersionCache(dataLayer: DataLayer) : EntityTask(dataLayer) {

  public override fun reset() {
    cachedVersion = null
  }

  @JvmField var cachedVersion: Version? = null
  /**
   * All three must hold; store mode turns the cart off whatever the version row says.
   */
  fun isCartEnabled(): Boolean {
    return ModelConfiguration.isCartEnabled &&
        version.displayCart &&
        !Model.controller().isStoreModeEnabled
  }

  val isMainCategoriesEnabled: Boolean
    get() {
      // Needs a catalog found with true as well as the version flag.
      return version.displayMainCategories && entity.catalogs().getCatalog(true) != null
    }

  val isPoicEnabled: Boolean
    get() {
      // Disabled whenever the recap banner or separated configuration is on, even if the version
      // and button flags are set.
      return version.displayPoic &&
          ModelConfiguration.isPOICButtonEnabled &&
          !ModelConfiguration.isConfiguratorBannerRecapEnabled &&
          !ModelConfiguration.isConfiguratorInAppSeparatedConfigEnabled
    }

  fun isPoiiEnabled(): Boolean {
    // The screenshot generator always reports true and does not read the version row.
    return if (ModelConfiguration.isScreenshotGenerator) true else version.displayPoii
  }

  fun areProjectsEnabled(): Boolean {
    // The screenshot generator reports true here as well; otherwise both the configuration and the
    // version must allow projects.
    return if (ModelConfiguration.isScreenshotGenerator) true
    else ModelConfiguration.areProjectsEnabled && version.displayProjects
  }

  val isMultimeubleEnabled: Boolean
    get() {
      return version.enableMultimeuble
    }

  fun isUserCapturesEnabled(): Boolean {
    return version.enableUserCaptures
  }

  fun readVersion(cursor: DbCursor): Version {
    // Column 0 is skipped; fields map in order to columns 1 to 22, so a change in the query's
    // column order must be mirrored here.
    return Version().apply {
      displayedMarkerUrl = cursor.getStringOrEmpty(1)
      markerUrl = cursor.getStringOrEmpty(2)
      videoUrl = cursor.getStringOrEmpty(3)
      displayAdvancedSettings = cursor.getBoolean(4)
      displayCart = cursor.getBoolean(5)
      displayMainCategories = cursor.getBoolean(6)
      displayPoic = cursor.getBoolean(7)
      displayPoii = cursor.getBoolean(8)
      displayPrimaryButton = cursor.getBoolean(9)
      displayProjects = cursor.getBoolean(10)
      displaySecondaryButton = cursor.getBoolean(11)
      displayWebLinkIn3d = cursor.getBoolean(12)
      displayWip = cursor.getBoolean(13)
      enableArOnRooms = cursor.getBoolean(14)
      enableDefaultShadeCategory = cursor.getBoolean(15)
      enableI3dbVersion = cursor.getBoolean(16)
      enableInteractiveMenu = cursor.getBoolean(17)
      enableMultimeuble = cursor.getBoolean(18)
      enableMultimeubleWithoutRoom = cursor.getBoolean(19)
      enablePoiHiding = cursor.getBoolean(20)
      enableProApp = cursor.getBoolean(21)
      enableUserCaptures = cursor.getBoolean(22)
    }
  }

  val version: Version
    get() {
      // A missing row leaves the cache null, so the query runs again on each access.
      if (cachedVersion == null) {
        cachedVersion = loadVersion()
      }
      // Throws when the version table is empty, so every flag getter above fails in that case too.
      return cachedVersion!!
    }

  fun loadVersion(): Version? {
    entity.provider.getSqlRegistry()
        .version()
        .schemaQuery
        .use { cursor -> return if (cursor.moveToNext()) readVersion(cursor) else null }
  }

  val markerUrl: String
    get() = version.markerUrl

  // For ConfiguratorHost.kt.
  /** The feature switches of the catalog's version row. */
  fun features(): Version = version
  // For ConfigurationSession: several furniture can be selected at once when the version allows
  // multi-furniture projects.
  val isMultiSelectionAllowed: Boolean get() = isMultimeubleEnabled
  // For ConfiguratorHost.kt.
  /** Whether the 3D view shows its floor grid: only for a version still shown as work in progress. */
  fun hasGrid(): Boolean = version.displayWip
  // For app/configurator/buttons/ProjectsButtonVisibility.kt.
  /**
   * Whether projects of the AR and photo views may be made: the configuration allows projects (the
   * version's own flag is for the catalogue's projects).
   */
  fun areProjects3dEnabled(): Boolean = ModelConfiguration.isScreenshotGenerator || ModelConfiguration.areProjectsEnabled
}
