package app.asset

import android.app.Activity
import app.suite.shared.assets.loading.Asset
import app.suite.shared.assets.loading.AssetSpec

/**
 * An asset the configurator asked its implementation for (`ConfiguratorDelegate.loadAsset`):
 * what [spec] and [options] name, made for the running [activity], whose context it is read or
 * sensed through.
 */
class ActivityAsset(
    val activity: Activity,
    val spec: AssetSpec?,
    vararg options: AssetSpec.Option
) : Asset {

    /** The options the asset was asked with. */
    val options: List<AssetSpec.Option> = options.toList()
}
