package app.suite.shared.assets.loading

/** What asset to load (`Configurator.loadAsset`). */
interface AssetSpec {

    /** An option of the load. */
    interface Option
}
