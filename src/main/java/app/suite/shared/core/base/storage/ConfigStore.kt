package app.suite.shared.core.base.storage

/** Where a configurator implementation keeps its own settings (`Configurator.store`). */
interface ConfigStore
