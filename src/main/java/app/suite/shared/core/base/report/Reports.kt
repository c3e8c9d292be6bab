package app.suite.shared.core.base.report

/** Reports a configurator implementation receives. */
interface Reports {

    /** A failure reported to the implementation (`Configurator.onFailure`). */
    interface Failure
}
