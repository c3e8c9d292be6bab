package app.suite.shared.core.database

import app.suite.shared.core.base.storage.ConfigStore

/** The in-memory settings store a configurator implementation starts with. */
class Store : ConfigStore
