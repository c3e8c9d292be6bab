package app.suite.shared.core.base.data.export.sharing

/** Exports a project for sharing; handed out by a configurator implementation. */
interface ProjectExporter
