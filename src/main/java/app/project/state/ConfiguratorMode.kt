/*
 * Outcomes of computeConfiguratorMode: no configurator, POIC, or the in-app configurator.
 */
package app.project.state

enum class ConfiguratorMode {
    NONE,
    POIC,
    IN_APP
}
