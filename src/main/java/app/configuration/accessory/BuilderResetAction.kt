/*
 * Prepares a fresh load request by running the pipeline's configurator first. It then forces
 * SIMPLEST mode, turns useDefaultConfig on and empties both reference lists, so these values win
 * over anything the configurator set.
 */
package app.configuration.accessory

class BuilderResetAction(
    private val pipeline: AccessoryConfigurationPipeline
) : (ConfigurationLoader.LoadRequest) -> Unit {
    override fun invoke(builder: ConfigurationLoader.LoadRequest) {
        pipeline.configurator(builder)
        builder.mode = ConfigurationLoader.AccessoryMode.SIMPLEST
        builder.useDefaultConfig = true
        builder.includeReferences.clear(); builder.excludeReferences.clear()
    }
}
