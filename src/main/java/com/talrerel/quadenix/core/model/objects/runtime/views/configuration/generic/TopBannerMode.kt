/*
 * Lists how a configuration's rows are laid out, with each constant fixing four flags that the row
 * and banner code read.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic

/**
 * How the parts of a configuration are listed: in a recap or cart ([NO_BANNER]) or in the banner
 * shown over the 3D view, whose kind depends on the furniture.
 */
enum class TopBannerMode(
    val isBannerEnabled: Boolean,
    /**
     * The banner starts with a chooser of the accessories of a modular furniture.
     */
    val displayAccessoryChooser: Boolean,
    /**
     * The banner offers to switch a shade between two shade categories.
     */
    val displayShadeCategoryChooser: Boolean,
    /**
     * Parts are grouped by the target they are placed on rather than by kind.
     */
    val sortPartsByTarget: Boolean,
) {
    NO_BANNER(false, false, false, false),
    /**
     * BANNER and BANNER_PRODUCT_CHOOSER carry identical flags, so code can tell them apart only by
     * the constant itself.
     */
    BANNER(true, false, true, true),
    BANNER_MODULAR(true, true, true, true),
    BANNER_PRODUCT_CHOOSER(true, false, true, true),
}
