/*
 * Keeps app-wide settings as volatile fields on a singleton object, so every thread reads the
 * latest assignment without locking, plus two caches of labels built from the Model's texts. The
 * setters are plain assignments with no checks, except setBannerCategoriesForChooser, which parses
 * a comma list. The label methods call Model.instance(), so they need Model.initialize to have
 * run. Their results stay cached per label until clearCache, so the texts and DefaultText.EMPTY
 * must already be those of the current language when each label is first asked.
 * capitalizedWithColonAndFormat builds on capitalizedWithColon, so a miss there can fill both
 * caches.
 */
package com.talrerel.quadenix.core.model.configuration

import app.cache.DefaultText
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.FormatType
import com.talrerel.quadenix.core.model.enums.application.Strings
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * The app-wide settings read by the SDK and the app: feature switches, camera and cache numbers,
 * and a few localized titles. The SDK start (`TalrerelSdk`) sets every value from the app
 * implementation's defaults and `AppController` sets the texts again on each language change; until
 * then the switches are off, the numbers zero (but [cameraFOV]) and the texts empty.
 */
object ModelConfiguration {
    // Labels ending with the localized colon, built once per language; see clearCache.
    private val labelCache = ConcurrentHashMap<Strings, String>()
    /**
     * Keyed by label and format together, because one label may be asked in several formats; a
     * label asked in two formats gives two entries here that share a single entry of labelCache.
     */
    private val formattedLabelCache = ConcurrentHashMap<Pair<Strings, FormatType>, String>()

    /** Horizontal angle of the camera when a 3D scene opens, in degrees. */
    @Volatile
    var cameraDefaultAngleHorizontal: Float = 0f

    /** Vertical angle of the camera when a 3D scene opens, in degrees. */
    @Volatile
    var cameraDefaultAngleVertical: Float = 0f

    /**
     * Divisor of the camera's field of view; never zero. 2 is the 3D camera's own default.
     */
    @Volatile
    var cameraFOV: Int = 2

    /** Duration of the configurator toolbox animations, in milliseconds. */
    @Volatile
    var configuratorToolboxAnimDuration: Long = 0L

    /** Days after the last refresh before the catalog cache is outdated; 0 or less never. */
    @Volatile
    var daysBeforeOutdatedCache: Long = 0L

    /** Days after the last refresh before a refresh is suggested. */
    @Volatile
    var daysBeforeRefreshSuggestion: Long = 0L

    /** Origin sent with quotes to the external analytics; empty for none. */
    @Volatile
    var externalAnalyticsOrigin: String = ""

    /** Title of the configurator banner over a part chooser. */
    @Volatile
    var bannerChooserTitle: String = ""

    /** Title of the configurator banner over the accessory chooser. */
    @Volatile
    var bannerAccessoryChooserTitle: String = ""

    /** Title of the configurator banner over the product chooser. */
    @Volatile
    var bannerProductChooserTitle: String = ""

    /** Sentence shown next to prices that include an ecotax. */
    @Volatile
    var sentenceEcotax: String = ""

    /** Path of the empty g3dj model used by the screenshot generator; empty for none. */
    @Volatile
    var ralralixEmptyG3dj: String = ""

    /** Path of the empty i3db model used by the screenshot generator; empty for none. */
    @Volatile
    var ralralixEmptyI3db: String = ""

    /** Categories whose configurator banner opens a chooser, set by [setBannerCategoriesForChooser]. */
    @Volatile
    var bannerCategoriesForChooser: List<String> = emptyList()
        /**
         * The private setter means the list only comes from setBannerCategoriesForChooser; readers
         * get a whole read-only list that is replaced at once, never edited in place.
         */
        private set

    /** Are accessories displayed before shades in recap? */
    @Volatile
    var areAccessoriesDisplayedBeforeShadesInRecap: Boolean = false

    /** Are accessories displayed in recap? */
    @Volatile
    var areAccessoriesDisplayedInRecap: Boolean = false

    /** Are accessory sections enabled? */
    @Volatile
    var areAccessorySectionsEnabled: Boolean = false

    /** Are automatic tests enabled? */
    @Volatile
    var areAutomaticTestsEnabled: Boolean = false

    /** Are configurator videos enabled? */
    @Volatile
    var areConfiguratorVideosEnabled: Boolean = false

    /** Are datasheet web links enabled? */
    @Volatile
    var areDatasheetWebLinksEnabled: Boolean = false

    /** Are dimensions displayed in meters? */
    @Volatile
    var areDimensionsDisplayedInMeters: Boolean = false

    /** Are ecolix apis enabled? */
    @Volatile
    var areEcolixApisEnabled: Boolean = false

    /** Are empty categories hidden? */
    @Volatile
    var areEmptyCategoriesHidden: Boolean = false

    /** Are furniture references hidden? */
    @Volatile
    var areFurnitureReferencesHidden: Boolean = false

    /** Are internal screenshots enabled? */
    @Volatile
    var areInternalScreenshotsEnabled: Boolean = false

    /** Are non configurable shades displayed in recap? */
    @Volatile
    var areNonConfigurableShadesDisplayedInRecap: Boolean = false

    /** Are non overridable zone ignored for price? */
    @Volatile
    var areNonOverridableZoneIgnoredForPrice: Boolean = false

    /** Are part targets hidden? */
    @Volatile
    var arePartTargetsHidden: Boolean = false

    /** Are price details hidden? */
    @Volatile
    var arePriceDetailsHidden: Boolean = false

    /** Are prices enabled? */
    @Volatile
    var arePricesEnabled: Boolean = false

    /** Are projects enabled? */
    @Volatile
    var areProjectsEnabled: Boolean = false

    /** Are recap accessories sorted left to right? */
    @Volatile
    var areRecapAccessoriesSortedLeftToRight: Boolean = false

    /** Are shade categories displayed in choosers? */
    @Volatile
    var areShadeCategoriesDisplayedInChoosers: Boolean = false

    /** Are shade family displayed in choosers? */
    @Volatile
    var areShadeFamilyDisplayedInChoosers: Boolean = false

    /** Are shade reference displayed in choosers? */
    @Volatile
    var areShadeReferenceDisplayedInChoosers: Boolean = false

    /** Is AR mode available? */
    @Volatile
    var isARAvailable: Boolean = false

    /** Is the device a smartphone? */
    @Volatile
    var isASmartphone: Boolean = false

    /** Is advanced selection enabled? */
    @Volatile
    var isAdvancedSelectionEnabled: Boolean = false

    /** Is apply everywhere shade toggle enabled? */
    @Volatile
    var isApplyEverywhereShadeToggleEnabled: Boolean = false

    /** Is approximative accessory matching enabled? */
    @Volatile
    var isApproximativeAccessoryMatchingEnabled: Boolean = false

    /** Is cart enabled? */
    @Volatile
    var isCartEnabled: Boolean = false

    /** Is catalog access chooser enabled? */
    @Volatile
    var isCatalogAccessChooserEnabled: Boolean = false

    /** Is catalog opening hint enabled? */
    @Volatile
    var isCatalogOpeningHintEnabled: Boolean = false

    /** Is configurator album enabled? */
    @Volatile
    var isConfiguratorAlbumEnabled: Boolean = false

    /** Is configurator banner recap enabled? */
    @Volatile
    var isConfiguratorBannerRecapEnabled: Boolean = false

    /** Is configurator bookmarks enabled? */
    @Volatile
    var isConfiguratorBookmarksEnabled: Boolean = false

    /** Is configurator datasheet enabled? */
    @Volatile
    var isConfiguratorDatasheetEnabled: Boolean = false

    /** Is configurator dimensions orientation enabled? */
    @Volatile
    var isConfiguratorDimensionsOrientationEnabled: Boolean = false

    /** Is configurator furniture replace enabled? */
    @Volatile
    var isConfiguratorFurnitureReplaceEnabled: Boolean = false

    /** Is configurator in app config enabled? */
    @Volatile
    var isConfiguratorInAppConfigEnabled: Boolean = false

    /** Is configurator in app poi enabled? */
    @Volatile
    var isConfiguratorInAppPoiEnabled: Boolean = false

    /** Is configurator in app separated config enabled? */
    @Volatile
    var isConfiguratorInAppSeparatedConfigEnabled: Boolean = false

    /** Is configurator navigation enabled? */
    @Volatile
    var isConfiguratorNavigationEnabled: Boolean = false

    /** Is configurator price details popup enabled? */
    @Volatile
    var isConfiguratorPriceDetailsPopupEnabled: Boolean = false

    /** Is debug download enabled? */
    @Volatile
    var isDebugDownloadEnabled: Boolean = false

    /** Is direct send enabled? */
    @Volatile
    var isDirectSendEnabled: Boolean = false

    /** Is direct send without recap enabled? */
    @Volatile
    var isDirectSendWithoutRecapEnabled: Boolean = false

    /** Is floor layout generation enabled? */
    @Volatile
    var isFloorLayoutGenerationEnabled: Boolean = false

    /** Are 3D models downloaded in the i3db format when the server offers it? */
    @Volatile
    var isI3DBEnabled: Boolean = false

    /** Is introductive video enabled? */
    @Volatile
    var isIntroductiveVideoEnabled: Boolean = false

    /** Is last furniture deletion enabled? */
    @Volatile
    var isLastFurnitureDeletionEnabled: Boolean = false

    /** Is long press used to configure? */
    @Volatile
    var isLongPressUsedToConfigure: Boolean = false

    /** Is multi selection enabled? */
    @Volatile
    var isMultiSelectionEnabled: Boolean = false

    /** Are points of interest shown at configurator start? */
    @Volatile
    var isPOICAtStartupEnabled: Boolean = false

    /** Is the points-of-interest button shown? */
    @Volatile
    var isPOICButtonEnabled: Boolean = false

    /** Is project saving automatic enabled? */
    @Volatile
    var isProjectSavingAutomaticEnabled: Boolean = false

    /** Is project saving prompt single product enabled? */
    @Volatile
    var isProjectSavingPromptSingleProductEnabled: Boolean = false

    /** Is project simplified creation enabled? */
    @Volatile
    var isProjectSimplifiedCreationEnabled: Boolean = false

    /** Is rating pop up when engaged enabled? */
    @Volatile
    var isRatingPopUpWhenEngagedEnabled: Boolean = false

    /** Does the app run as the screenshot generator (scripted captures)? */
    @Volatile
    var isScreenshotGenerator: Boolean = false

    /** Does the screenshot generator capture on a transparent background? */
    @Volatile
    var isScreenshotGeneratorTransparent: Boolean = false

    /** Is shade change on multiselection enabled? */
    @Volatile
    var isShadeChangeOnMultiselectionEnabled: Boolean = false

    /** Is shade price linked to furniture option? */
    @Volatile
    var isShadePriceLinkedToFurnitureOption: Boolean = false

    /** Is shade springboard enabled? */
    @Volatile
    var isShadeSpringboardEnabled: Boolean = false

    /** Is systematic update suggestion enabled? */
    @Volatile
    var isSystematicUpdateSuggestionEnabled: Boolean = false

    /** Is theme button enabled? */
    @Volatile
    var isThemeButtonEnabled: Boolean = false

    /** Is theme search enabled? */
    @Volatile
    var isThemeSearchEnabled: Boolean = false

    /** Is toolbox closed on configuration event? */
    @Volatile
    var isToolboxClosedOnConfigurationEvent: Boolean = false

    /** Is vuforia data needed? */
    @Volatile
    var isVuforiaDataNeeded: Boolean = false

    /**
     * Sets [bannerCategoriesForChooser] from the localized list [categories], whose entries are
     * separated by commas, e.g. "sofas, armchairs" gives ["sofas", "armchairs"].
     */
    fun setBannerCategoriesForChooser(categories: String) {
        // split keeps empty pieces and surrounding spaces, so trim and filter clean them up:
        // "sofas, ,armchairs," gives ["sofas", "armchairs"]. An empty string gives an empty list,
        // since splitting "" yields one empty piece that the filter removes.
        bannerCategoriesForChooser = categories.split(',').map { it.trim() }.filter { it.isNotEmpty() }
    }

    /**
     * The text of [label] with its first letter in upper case, followed by the localized colon
     * (`DefaultText.EMPTY`, set on each language change), e.g. "quantity" gives "Quantity :".
     */
    fun capitalizedWithColon(label: Strings): String = labelCache.getOrPut(label) {
        // Runs only on a cache miss and throws IllegalStateException before Model.initialize,
        // caching nothing then. getOrPut on a ConcurrentHashMap is not atomic: two threads missing
        // at once may both build the text, and putIfAbsent keeps the first one stored, which both
        // then return.
        val text = Model.instance().text(label)
        // Only a leading lower-case letter is changed; the isNotEmpty check keeps text[0] from
        // being read on an empty text, which is cached as the colon alone.
        val capitalized = if (text.isNotEmpty() && Character.isLowerCase(text[0])) {
            // Upper-cases just the first char with the default locale and keeps the rest as it is:
            // "quantity" becomes "Q" + "uantity". Under a Turkish default locale a leading "i"
            // becomes "İ".
            text.substring(0, 1).uppercase(Locale.getDefault()) + text.substring(1)
        } else {
            // Here the text is empty or starts with something other than a lower-case letter, for
            // example "Quantity" or "3D view", and goes on unchanged.
            text
        }
        // DefaultText.EMPTY is read when the entry is built, so a later change to it only shows
        // after clearCache; until then the cached label keeps the colon of its first call.
        capitalized + DefaultText.EMPTY
    }

    /** [capitalizedWithColon] of [label] in the markup of [format]. */
    fun capitalizedWithColonAndFormat(label: Strings, format: FormatType): String =
        formattedLabelCache.getOrPut(label to format) {
            // A miss here first goes through capitalizedWithColon, possibly filling labelCache,
            // then wraps the result with Model.instance().formatText. The stored string already
            // holds the capital letter and colon of that moment, so later hits never consult
            // labelCache.
            Model.instance().formatText(format, capitalizedWithColon(label))
        }

    /** Forgets the labels built for the previous language. */
    fun clearCache() {
        // Both maps must be emptied: a hit in formattedLabelCache never goes back to labelCache,
        // so clearing only labelCache would leave formatted labels in the old language.
        labelCache.clear()
        // The settings fields are left untouched; only these two label caches depend on the
        // language.
        formattedLabelCache.clear()
    }
}
