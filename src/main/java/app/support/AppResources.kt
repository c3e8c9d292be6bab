package app.support

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.RawRes
import com.google.common.base.Charsets
import com.talrerel.quadenix.core.model.objects.server.Catalog
import app.support.AppStyleables
import app.secure.prefs.AppParameters
import org.apache.commons.io.FileUtils
import org.apache.commons.io.IOUtils
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import java.util.HashMap

/** Methods for accessing application resources that require context.
 */
object AppResources {
    /** Font scaling factor.  */
    val fontScale: Float

    /** Cache of loaded typefaces, by asset file name or file path. */
    val typefaceCache = HashMap<String, Typeface>()

    /**
     * Get a colour from a color resource
     *
     * @param context  Application context.
     * @param colorRes Color resource.
     * @return ARGB value.
     */
    @SuppressLint("NewApi")
    @ColorInt
    fun getColorCompat(context: Context, @ColorInt colorRes: Int): Int {
        // Context.getColor exists from API 23; older versions use the Resources call.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.getColor(colorRes)
        } else {
            context.resources.getColor(colorRes)
        }
    }

    /**
     * Splits the ARGB int into channels scaled to 0..1, e.g. 0xFF336699 gives r 0.2, g 0.4, b 0.6,
     * a 1.0.
     */
    fun toGdxColor(context: Context, colorRes: Int): com.badlogic.gdx.graphics.Color {
        val rgb = getColorCompat(context, colorRes)
        return com.badlogic.gdx.graphics.Color(
            (rgb shr 16 and 0xff) / 255.0f, (rgb shr 8 and 0xff) / 255.0f,
            (rgb and 0xff) / 255.0f, (rgb shr 24 and 0xff) / 255.0f
        )
    }

    /**
     * Get a ColorStateList.
     * For now, the ColorStateList does not takes states into account.
     *
     * @param context  Application context.
     * @param colorRes Color attribute.
     * @return ColorStateList object.
     */
    fun getColorStateList(context: Context, @AttrRes colorRes: Int): ColorStateList {
        // Resolves the theme attribute to a color resource; the state list holds one entry
        // matching every state.
        val a =
            context.theme.obtainStyledAttributes(intArrayOf(colorRes))
        // If the attribute is unset the id is 0, which the color lookup will not resolve.
        val colorId = a.getResourceId(0, 0)
        return ColorStateList(
            arrayOf(intArrayOf()),
            intArrayOf(getColorCompat(context, colorId))
        )
    }

    /**
     * Set font from attributes, rely on custom root attribute that ships the asset file name
     *
     * @param context Application context
     * @param set Attribute set, see styleable View.
     * @return Typeface object.
     */
    fun getTypefaceFromAttributes(
        context: Context,
        set: AttributeSet?,
        defaultName: String?
    ): Typeface? {
        var fontName = defaultName
        if (set != null) {
            val a =
                context.obtainStyledAttributes(set, AppStyleables.View)
            // font name attribute
            val name = a.getString(2)
            fontName = name ?: defaultName
            a.recycle()
        }
        return getTypefaceFromAsset(context, fontName)
    }

    /**
     * Load font from asset, maintain reference of all loaded fonts for optimization
     *
     * @param context Application context.
     * @param fileName Asset file name.
     * @return Typeface object.
     */
    fun getTypefaceFromAsset(context: Context, fileName: String?): Typeface? {
        var tf: Typeface? = null
        // Null or empty names return null without touching the asset manager.
        if (fileName != null && fileName.length > 0) {
            tf = typefaceCache[fileName]
            if (tf == null) {
                // Fonts are read from the "fonts/" asset folder and cached by bare file name, so
                // each asset is parsed once.
                tf = Typeface.createFromAsset(context.assets, "fonts/" + fileName)
                typefaceCache[fileName] = tf!!
            }
        }
        return tf
    }

    /**
     * Load font from file to access custom files
     *
     * @param font File to load.
     * @return Typeface object.
     */
    fun getTypefaceFromFile(font: File?): Typeface? {
        var result: Typeface? = null
        if (font != null && font.exists()) {
            // File fonts are cached by absolute path, so they cannot collide with asset names in
            // the shared cache.
            result = typefaceCache[font.absolutePath]
            if (null == result) {
                result = Typeface.createFromFile(font)
                typefaceCache[font.absolutePath] = result!!
            }
        }
        return result
    }

    /**
     * Sets the text of a TextView from raw resource.
     *
     * @param outputView TextView.
     * @param fileId Raw resource id.
     */
    fun setTextFromRawResource(outputView: TextView, @RawRes fileId: Int) {
        // Cleared first so a zero id or a read failure leaves the view empty instead of showing
        // old text.
        outputView.text = ""
        if (fileId != 0) {
            val input = outputView.resources.openRawResource(fileId)
            try {
                val text = IOUtils.toString(input, Charsets.UTF_8)
                // Posted so the text is set on the view's thread.
                outputView.post { outputView.text = text }
            } finally {
                IOUtils.closeQuietly(input)
            }
        }
    }

    /**
     * Static price coefficient modification method.
     * This method writes into the shared preferences.
     *
     * @param context     Application context.
     * @param catalog     Catalog.
     * @param coefficient Price coefficient.
     */
    fun setCatalogPriceCoefficient(
        context: Context,
        catalog: Catalog,
        coefficient: BigDecimal?
    ) {
        val key = AppParameters
            .buildCatalogKey(catalog, "CATALOG_PRICE_COEFFICIENT")
        val value = coefficient?.toFloat()
        // Result unused.
        AppParameters.getFloatFallback(context, key)

        // do the job
        val editor = AppParameters.preferences.edit()
        if (null != value) {
            editor.putFloat(key, value)
        } else {
            editor.remove(key)
        }
        // Written synchronously so the cache entries removed below are reloaded from the new
        // value.
        editor.commit()

        // update cache
        AppParameters.priceCache.remove(key)
    }

    init {
        // Heap limit in MB picks the scale: up to 16 MB gives 0.6, up to 24 MB gives 0.8, larger
        // heaps 1.0.
        val memClass = (Runtime.getRuntime().maxMemory() / 1024 / 1024).toInt()
        fontScale = when {
            memClass <= 16 -> 0.6f
            memClass <= 24 -> 0.8f
            else -> 1.0f
        }
    }

    /**
     * Copy "assets" to the app files directory as a file in storage.
     *
     * @param context Application context.
     * @param assetsPath The file name, path based on assets root folder, if relative path, not root.
     * @return File object created, null if installation failed.
     */
    fun copyAssetToFile(context: Context, assetsPath: String): File? {
        var result: File? = null
        val absolutePath = context.filesDir

        // get or create subfolder
        val assetsFolder = File(absolutePath, "assets")
        // Nothing is copied if the assets folder can neither be found nor created.
        if (assetsFolder.exists() || assetsFolder.mkdirs()) {
            val finalFile = File(assetsFolder, assetsPath)
            try {
                FileUtils.copyInputStreamToFile(context.assets.open(assetsPath), finalFile)
                // Returns null on any IO failure or when no file appears after the copy.
                if (finalFile.exists()) {
                    result = finalFile
                }
            } catch (ignored: IOException) {
            }
        }
        return result
    }
}
