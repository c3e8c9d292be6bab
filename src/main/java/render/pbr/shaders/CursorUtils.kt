/*
 * A Kotlin object whose @JvmStatic members Java calls as static methods. Besides list and lazy
 * wrappers it keeps three pieces of process-wide state: the settings factory installed by setUp, a
 * class-to-instance map filled by bind and read by resolve, and one lazily made click-settings
 * instance that is refreshed on each read. isHalfScale combines that click settings with the
 * screen size.
 */
package render.pbr.shaders

import android.util.Log
import app.model.data.VertexAttribute2
import app.settings.AppSettings
import java.io.File

/**
 * Small shared helpers of the app, called from Kotlin and Java alike: read-only lists built from
 * items or arrays, lazily built values, and file and log chores.
 */
object CursorUtils {

    private const val TAG = "CursorUtils"

    /** Makes the base settings instance; installed by `TalrerelSdk` at start. */
    @JvmStatic
    var settingsFactory: (() -> AppSettings)? = null
        /**
         * The private setter leaves setUp as the only way to install the factory; until then it is
         * null.
         */
        private set

    /** Installs [factory] as the maker of the base settings instance. */
    @JvmStatic
    fun setUp(factory: () -> AppSettings) {
        settingsFactory = factory
    }

    /** A read-only list of [items], in order. */
    @JvmStatic
    fun <T> listOf(vararg items: T): List<T> = items.toList()

    /** A list of [items] that the caller may still add to. */
    @JvmStatic
    fun <T> mutableListOf(vararg items: T): MutableList<T> = items.toMutableList()

    /** A read-only list holding [item] alone. */
    @JvmStatic
    fun <T> singletonList(item: T): List<T> = java.util.Collections.singletonList(item)

    /** A read-only list holding [item] alone. */
    @JvmStatic
    fun <T> toList(item: T): List<T> = java.util.Collections.singletonList(item)

    /** The elements of [items] as a read-only list, in order. */
    @JvmStatic
    fun <T> toList(items: Array<out T>): List<T> = items.toList()

    /** The floats of [values] as a read-only list, in order. */
    @JvmStatic
    fun toFloatList(values: Array<Float>): List<Float> = values.toList()

    /** The elements of [items] as a read-only list, in order. */
    @JvmStatic
    fun <T> toItemList(items: Array<out T>): List<T> = items.toList()

    /** A value built by [initializer] on first use, once, then kept. */
    @JvmStatic
    fun <T> createLazy(initializer: () -> T): Lazy<T> = lazy(initializer)

    /** A value built by [initializer] on first use, once, then kept (for `by` delegation). */
    @JvmStatic
    fun <T> lazyValue(initializer: () -> T): Lazy<T> = lazy(initializer)

    /** Deletes [file], and everything under it when it is a directory; true when all went. */
    @JvmStatic
    fun deleteRecursively(file: File): Boolean = file.deleteRecursively()

    /**
     * The vertex attributes a model file's flags name, in vertex order: position (1), normal (2),
     * colour (4), packed colour (8), first texture coordinates (16), second texture coordinates
     * (32), tangent (128), binormal (256).
     */
    @JvmStatic
    fun attributesFor(flags: Int): Array<VertexAttribute2> {
        // Each set bit adds one attribute, in this fixed order; bit 64 is not tested. Flags 1 + 2
        // + 16 = 19 give position, normal and first texture coordinates.
        val attributes = ArrayList<VertexAttribute2>()
        if (flags and 1 != 0) attributes.add(VertexAttribute2.position())
        if (flags and 2 != 0) attributes.add(VertexAttribute2.normal())
        if (flags and 4 != 0) attributes.add(VertexAttribute2.color())
        if (flags and 8 != 0) attributes.add(VertexAttribute2.packedColor())
        if (flags and 16 != 0) attributes.add(VertexAttribute2.texCoord(0))
        if (flags and 32 != 0) attributes.add(VertexAttribute2.texCoord(1))
        if (flags and 128 != 0) attributes.add(VertexAttribute2.tangent())
        if (flags and 256 != 0) attributes.add(VertexAttribute2.binormal())
        return attributes.toTypedArray()
    }

    /** Logs [message] as an error. */
    @JvmStatic
    fun logError(message: String) {
        Log.e(TAG, message)
    }

    /** The size of the device's screen in pixels, for screen-space tests. */
    @JvmStatic
    fun getScreenSize(): android.util.Size {
        // Read from the system resources on every call, so no context is needed and the values are
        // never cached here.
        val metrics = android.content.res.Resources.getSystem().displayMetrics
        return android.util.Size(metrics.widthPixels, metrics.heightPixels)
    }

    /** The engine's services by the type they are asked for, bound by the engine start. */
    private val services = HashMap<Class<*>, Any>()

    /** Makes [instance] the one [resolve] hands out for [type]. */
    @JvmStatic
    fun <T : Any> bind(type: Class<T>, instance: T) {
        // A second bind of the same class replaces the first. Lookup is by the exact class, so an
        // instance bound under a subclass does not answer a resolve of its parent.
        services[type] = instance
    }

    /** The service bound for [type]; fails when the engine start has not bound one. */
    @JvmStatic
    fun <T> resolve(type: Class<T>): T =
        type.cast(services[type] ?: throw IllegalStateException("No ${type.name} bound"))

    /** A new instance of [type], made with its constructor without arguments. */
    @JvmStatic
    fun <T> create(type: Class<T>): T = type.getDeclaredConstructor().newInstance()

    /**
     * Whether the 3D surface is drawn at half the screen's resolution or less, so that sizes given
     * in screen pixels (fonts) are halved to look the same.
     */
    @JvmStatic
    fun isHalfScale(): Boolean {
        val surface = getClickSettings().getBaseSize()
        val screen = getScreenSize()
        // A size of zero or less never counts as half scale. A 960 surface on a 1920 × 1080 screen
        // gives 1920 ≤ 1920, so true; 961 gives false.
        return surface > 0f && surface * 2f <= maxOf(screen.width, screen.height)
    }

    /**
     * Made on first use and shared. Each getClickSettings call refreshes it first, so every caller
     * sees current values on the one instance.
     */
    private val sharedClickSettings by lazy { app.input.ClickSettings() }

    /** The shared surface size that touches and clicks are measured against, read afresh. */
    @JvmStatic
    fun getClickSettings(): app.input.ClickSettings = sharedClickSettings.also { it.refresh() }

    // For HomePagerAdapter.
    /**
     * Puts the home slides in their page order, in place: the home pages first, then the trends
     * by their position; equal slides keep their ids' order.
     */
    @JvmStatic
    fun sortSlides(slides: MutableList<com.talrerel.quadenix.core.model.objects.server.HomeSlide>) {
        // A stable sort on three keys: pages get 0 and others 1, then the trend position with
        // non-trends at 0, then the id. A trend at 2, a page and a trend at 1 sort as page, trend
        // 1, trend 2.
        slides.sortWith(
            compareBy(
                { if (it is com.talrerel.quadenix.core.model.objects.server.HomePage) 0 else 1 },
                { (it as? com.talrerel.quadenix.core.model.objects.server.Trend)?.position ?: 0L },
                { it.id() }
            )
        )
    }
}
