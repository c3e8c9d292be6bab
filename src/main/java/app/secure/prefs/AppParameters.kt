package app.secure.prefs

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.TypedValue
import app.render.ServiceLocator.RendererQuality
import app.cache.LruCache
import app.configuration.bridge.DateFormats
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.server.Catalog
import configurator.DimensionConfigurator
import configurator.ScreenshotOverlayConfigurator
import java.util.Date
import java.util.concurrent.ExecutionException

/**
 * Access to Shared Preferences in a type-safe manner.
 *
 * The app parameter key is used as the preference key; each accessor decides
 * whether the value is stored as a boolean, int, float or string.
 */
@SuppressLint("CommitPrefEdits")
object AppParameters {
    /**
     * Supplies default values for the keys that are not handled here.
     */
	var fallbackProvider: DefaultValueProvider? = null
	lateinit var preferences: SharedPreferences
	private val booleanCache = LruCache<String, Boolean>(100)
	private val integerCache = LruCache<String, Int>(100)
	private val floatCache = LruCache<String, Float>(100)
	private val stringCache = LruCache<String, String>(100)
	val priceCache = LruCache<String, Float?>(100)
	lateinit var defaultCurrency: String
	var maxConfigurationCount = 0

	/**
	 * Checked in order: exact keys, then per-catalog key prefixes, then the provider; unknown keys
	 * throw.
	 */
	private fun getBooleanFallback(context: Context, key: String): Boolean =
		when (key) {
			"IS_AR_CORE_AVAILABLE", "FULL_DOWNLOAD" -> false
			else -> when {
				// Matches per-catalog keys such as CATALOG_DEFAULT_CURRENCY42, built by
				// buildCatalogKey.
				key.contains("CATALOG_DEFAULT_CURRENCY") -> false
				key.contains("CATALOG_PRICE_DISPLAY") -> true
				else -> fallbackProvider?.provideBoolean(context, key)
					?: throw IllegalArgumentException("Invalid app parameter key")
			}
		}

	/**
	 * Enum-valued defaults are stored as ordinals, so reordering those enums changes what saved
	 * ints mean.
	 */
	private fun getIntFallback(context: Context, key: String): Int =
		when (key) {
			// TrackballController.Quality (LOW, MEDIUM, HIGH) waits on the engine; RendererQuality
			// has the same ordinals.
			"RENDERER_CAMERA_SENSIBILITY" -> RendererQuality.MEDIUM.ordinal
			"RENDERER_QUALITY" -> RendererQuality.HIGH.ordinal
			"PROJECT_SORTING" -> SortingDefaults.defaultSorting.ordinal
			"CAMERA_QUALITY" -> context.resources.getInteger(R.integer.inn_default_camera_quality)
			"CONFIGURATION_MAX_COUNT" -> maxConfigurationCount
			else -> fallbackProvider?.provideInt(context, key)
				?: throw IllegalArgumentException("Invalid app parameter key")
		}

	/**
	 * Not private because NullableFloatLoader needs it for its default value.
	 */
	fun getFloatFallback(context: Context, key: String): Float = when {
		key.contains("CATALOG_PRICE_COEFFICIENT") -> 1f
		else -> when (key) {
            "LUMINOSITY_VALUE" -> {
                // Resolves the dimen resource as a raw float rather than a pixel size.
                val value = TypedValue()
                context.resources.getValue(R.dimen.inn_luminosity_default_value, value, true)
                value.float
            }
            "SATURATION_VALUE" -> {
                val value = TypedValue()
                context.resources.getValue(R.dimen.inn_saturation_default_value, value, true)
                value.float
            }
            "CONTRAST_VALUE" -> {
                val value = TypedValue()
                context.resources.getValue(R.dimen.inn_contrast_default_value, value, true)
                value.float
            }
            else -> fallbackProvider?.provideFloat(context, key)
                ?: throw IllegalArgumentException("Invalid app parameter key")
        }
	}

	private fun getStringFallback(context: Context, key: String): String =
		when (key) {
			"CONFIGURATOR_SCREENSHOT_OVERLAY" -> {
				ScreenshotOverlayConfigurator.resolveFromResource(context).key
			}
			"CONFIGURATOR_SCREENSHOT_DIMENSIONS" -> {
				DimensionConfigurator.resolveFromResource(context).key
			}
			else -> fallbackProvider?.provideString(context, key)
				?: throw IllegalArgumentException("Invalid app parameter key")
		}

	/**
	 * The fallback is evaluated before the stored value is read, so an unknown key throws even
	 * when a stored value exists.
	 */
	fun getBoolean(context: Context, key: String): Boolean = try {
		// The first result per key is cached, and later writes made directly through preferences
		// are not seen until the entry is evicted.
		booleanCache.getOrCreate(key) { preferences.getBoolean(key, getBooleanFallback(context, key)) }
	} catch (e1: ExecutionException) {
		throw IllegalArgumentException("Error during boolean retrieving", e1)
	}

	/**
	 * VIEWER is always available; AR and SERVER_DEFAULT are added only when not generating
	 * screenshots and ARCore is reported available.
	 */
	fun getSupportedModes(context: Context): List<Mode3d> {
        val list = mutableListOf<Mode3d>()
        list.add(Mode3d.VIEWER)
        if (!ModelConfiguration.isScreenshotGenerator && getBoolean(
                context,
                "IS_AR_CORE_AVAILABLE"
            )
        ) {
            list.add(Mode3d.AR)
            list.add(Mode3d.SERVER_DEFAULT)
        }
        return list
    }

	fun getFloat(context: Context, key: String): Float = try {
		floatCache.getOrCreate(key) { preferences.getFloat(key, getFloatFallback(context, key)) }
	} catch (e1: ExecutionException) {
		throw IllegalArgumentException("Error during float retrieving", e1)
	}

	fun getInt(context: Context, key: String): Int = try {
		integerCache.getOrCreate(key) { preferences.getInt(key, getIntFallback(context, key)) }
	} catch (e1: ExecutionException) {
		throw IllegalArgumentException("Error during integer retrieving", e1)
	}

	/**
	 * An empty stored login is treated as no login.
	 */
	val login: String?
		get() {
			val login = preferences.getString("LOGIN", null)
			return if (login.isNullOrEmpty()) {
				null
			} else {
				login
			}
		}
	val password: String?
		get() {
			val password = preferences.getString("PASSWORD", null)
			return if (password.isNullOrEmpty()) {
				null
			} else {
				password
			}
		}

	fun getString(context: Context, key: String): String = try {
		// The fallback is non-null, so a null result is possible only if null is stored under the
		// key.
		stringCache.getOrCreate(key) { preferences.getString(key, getStringFallback(context, key))!! }
	} catch (e1: ExecutionException) {
		throw IllegalArgumentException("Error during string retrieving", e1)
	}

	/**
	 * A null catalog gives id 0, e.g. prefix "CATALOG_PRICE_DISPLAY" becomes
	 * "CATALOG_PRICE_DISPLAY0".
	 */
	fun buildCatalogKey(catalog: Catalog?, prefix: String): String {
		return StringBuilder(prefix)
			.append(catalog?.id ?: 0)
			.toString()
	}

	fun getDefaultCurrencyKey(catalog: Catalog): String {
		return buildCatalogKey(catalog, "CATALOG_DEFAULT_CURRENCY")
	}

	fun getPriceDisplayKey(catalog: Catalog): String {
		return buildCatalogKey(catalog, "CATALOG_PRICE_DISPLAY")
	}

	/**
	 * Save the value into the underlying preferences
	 *
	 * @param key the parameter key
	 * @param value the new value
	 */
	fun setFloat(context: Context, key: String, value: Float) {
		// Validates the key before writing, so unknown keys are never persisted.
		getFloatFallback(context, key) // Throw if the key is invalid
		preferences.edit().putFloat(key, value).apply()
		// Drops the cached value so the next read loads the value just written.
		floatCache.remove(key)
	}

	fun setInt(context: Context, key: String, value: Int) {

		getIntFallback(context, key) // Will throw if the key is invalid
		preferences.edit().putInt(key, value).apply()
		integerCache.remove(key)
	}

	fun setString(context: Context, key: String, value: String) {

		getStringFallback(context, key) // Will throw if the key is invalid
		preferences.edit().putString(key, value).apply()
		stringCache.remove(key)
	}

	fun setBoolean(context: Context, key: String, value: Boolean) {

		getBooleanFallback(context, key) // Will throw if the key is invalid
		preferences.edit().putBoolean(key, value).apply()
		booleanCache.remove(key)
	}

	/**
	 * A null date removes the key instead of storing an empty value.
	 */
	fun setLastCacheUpdate(date: Date?) {
		val edit = preferences.edit()
		if (date == null) {
			edit.remove("LAST_CACHE_UPDATE")
		} else {
			edit.putString("LAST_CACHE_UPDATE", DateFormats.formatDbDate(date))
		}
		edit.apply()
	}

	fun setDownloadSizeId(id: Long) {
		preferences.edit().putLong("DOWNLOAD_SIZE_ID", id).apply()
	}

	// For DownloadStateStore: a kept download mode that is forgotten.
	/** Removes the text stored under [key], so that the next [getString] reads its default again. */
	fun removeString(key: String) {
		preferences.edit().remove(key).apply()
		stringCache.remove(key)
	}

	fun clearCredentials() {
		preferences.edit()
			.remove("LOGIN")
			.remove("PASSWORD")
			.apply()
	}

	// For ConfiguratorDelegate.kt, WaitingDialogShower.kt and the configurator's buttons: the
	// parameters read through `AppParameters.instance`.
	/** This object, under the name the configurator reads the parameters by. */
	@JvmStatic
	val instance: AppParameters
		get() = this

	// For SenderController: the connector account's settings (SettingsController's account rows).
	/** The text stored under [key], "" when none is. */
	@Suppress("UNUSED_PARAMETER")
	fun preference(context: Context, key: String): String = preferences.getString(key, null) ?: ""
}
