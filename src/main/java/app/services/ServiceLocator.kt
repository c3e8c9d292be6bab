package app.services

import app.analytics2.AppController

object ServiceLocator {

  /**
   * The factory is created on first use and then reused. Kotlin's lazy is synchronized by default.
   */
  private val cartLazy = lazy {
    AppController.getAppImplementation().cartServicesFactory()
  }

  private val servicesLazy = lazy {
    // This depends on cartLazy, so the first call to getCartService builds both values in order.
    cartLazy.value.createDataSource()
  }

  /**
   * Every call returns the same ProjectDataSource instance.
   */
  fun getCartService(): ProjectDataSource {
    return servicesLazy.value
  }

  // For ConfiguratorCapturesImpl: the same source hands back the room photos.
  fun captureService(): ProjectDataSource = getCartService()
}
