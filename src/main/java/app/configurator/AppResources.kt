/*
 * Answers the core model's requests for text, asset paths and the references mode from Android
 * resources. text maps each Strings value by its ordinal to a string resource, the application id
 * or an asset path. Any ordinal without a branch falls through to the parent's text. assetPath
 * copies bundled files out of the assets to give text a real file path. referencesMode resolves an
 * id resource reference to choose a mode.
 */
package app.configurator

import android.content.Context
import android.util.TypedValue
import app.android.AndroidModelApp
import app.support.AppResources as AssetFiles
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.references.ReferencesMode
import java.util.regex.Pattern

internal class AppResources(val context: Context) : AndroidModelApp(context) {

    /**
     * getValue with resolveRefs set follows the reference stored under inn_references_mode_value,
     * and the resolved resourceId picks the mode. Any id other than the two listed gives DEFAULT.
     */
    override fun referencesMode(): ReferencesMode {
        val typedValue = TypedValue()
        context.resources.getValue(R.id.inn_references_mode_value, typedValue, true)

        return when (typedValue.resourceId) {
            R.id.inn_references_mode_default -> ReferencesMode.DEFAULT
            R.id.inn_references_mode_stressless -> ReferencesMode.STRESSLESS
            else -> ReferencesMode.DEFAULT
        }
    }

    /**
     * Each call copies the shared shadow.jpg first, then the requested asset. It returns the
     * copied file's absolute path, or an empty string when copyAssetToFile returns null.
     */
    fun assetPath(assetName: String): String {
        AssetFiles.copyAssetToFile(context, "emptyModel/shadow.jpg")
        return AssetFiles.copyAssetToFile(context, assetName)?.absolutePath ?: ""
    }

    /**
     * Ordinals 2, 31, 33, 58 to 61, 67 and anything above 92 have no branch and go to super.text.
     * Inserting or reordering a Strings constant silently shifts every mapping below it.
     */
    @Suppress("ComplexMethod")
    override fun text(label: Strings): String {
        // Keyed on the declaration order of Strings
        return when (label.ordinal) {
            // Ordinal 0 is the only entry that comes from the application id rather than from
            // resources.
            0 -> TalrerelApplication.getApplicationId()
            1 -> context.getString(R.string.error_bad_version)
            3 -> context.getString(R.string.article)

            // Mail.
            4 -> context.getString(R.string.mail_header).let {
                // Only one branch applies. If the header holds the two characters backslash and n,
                // each pair becomes <br/>, so "Hi\nthere" written literally gives "Hi<br/>there".
                // Any real newlines in that string are then left untouched.
                if (it.contains("\\n")) {
                    Pattern.compile("\\\\n").matcher(it).replaceAll("<br/>")
                } else if (it.contains("\n")) {
                    // Reached only when there is no literal backslash-n. Each real line break is
                    // replaced with <br/>.
                    Pattern.compile("\n").matcher(it).replaceAll("<br/>")
                } else {
                    it
                }
            }
            5 -> context.getString(R.string.mail_end)
            6 -> context.getString(R.string.mail_generic_text)
            7 -> context.getString(R.string.mail_intro)
            8 -> context.getString(R.string.mail_intro_bis)

            // Furniture settings

            9 -> context.getString(R.string.dimensions)
            10 -> context.getString(R.string.depth)
            11 -> context.getString(R.string.doors_count)
            12 -> context.getString(R.string.height)
            13 -> context.getString(R.string.mm)
            14 -> context.getString(R.string.width)

            // Prices

            15 -> context.getString(R.string.indicated_price)
            16 -> context.getString(R.string.total_price)
            17 ->
                context.getString(R.string.sentence_mail_price_detail)

            18 -> context.getString(R.string.quantity)

            19 -> context.getString(R.string.cart_mail_subject)

            20 -> context.getString(R.string.length)
            // Several ordinals share a resource. Depth is used by 10 and 21, height by 12 and 22,
            // error_on_model by 38 and 44, error_not_enough_space by 43 and 46, accessories by 71,
            // 74 and 82, and shades by 72, 81 and 83.
            21 -> context.getString(R.string.depth)
            22 -> context.getString(R.string.height)
            23 -> context.getString(R.string.colon)

            24 -> context.getString(R.string.products_n)
            25 -> context.getString(R.string.furniture_selections)

            // Configurator
            26 -> {
                context.getString(
                    R.string.configurator_banner_chooser_categories
                )
            }
            // capitalize upper-cases only the first character and leaves the rest of the resource
            // text as it is. An empty string stays empty.
            27 -> {
                context.getString(R.string.material)
                    .capitalize()
            }
            28 -> {
                context.getString(R.string.banner_accessory_chooser)
                    .capitalize()
            }
            29 -> {
                context.getString(R.string.module)
                    .capitalize()
            }

            30 -> context.getString(R.string.default_login)
            32 -> context.getString(R.string.inn_money_symbol)

            // Errors.
            34 -> context.getString(R.string.error_capture_creation)
            35 -> context.getString(R.string.error_generic)
            36 -> context.getString(R.string.error_mask_creation)
            37 -> context.getString(R.string.error_no_marker)
            38 -> context.getString(R.string.error_on_model)
            39 -> context.getString(R.string.error_on_accessory)
            40
            -> context.getString(R.string.error_on_accessory_no_space)
            41 -> context.getString(R.string.error_on_element)
            42
            -> context.getString(R.string.error_on_element_download)
            43
            -> context.getString(R.string.error_not_enough_space)
            44 -> context.getString(R.string.error_on_model)
            45
            -> context.getString(R.string.error_on_model_download)
            46
            -> context.getString(R.string.error_not_enough_space)
            47
            -> context.getString(R.string.error_on_model_no_space)
            48
            -> context.getString(R.string.error_on_model_remove)
            49
            -> context.getString(R.string.error_project_invalid)
            50
            -> context.getString(R.string.error_project_deleted)
            51
            -> context.getString(R.string.error_project_version_update_app)
            52
            -> context.getString(R.string.error_project_version_unreadable)
            53
            -> context.getString(R.string.error_screenshot_creation)
            54
            -> context.getString(R.string.error_web_link_missing)
            55
            -> context.getString(R.string.error_white_page_detection)
            56
            -> context.getString(R.string.error_white_page_ambiguous)

            // Analytics
            57
            -> context.getString(R.string.external_analytics_origin)

            62
            -> context.getString(R.string.kilo_max)
            63
            -> context.getString(R.string.lbs_max)
            64
            -> context.getString(R.string.kg)
            65
            -> context.getString(R.string.lbs)

            66 -> context.getString(R.string.language_code)

            // Ordinals 68 and 69 both return the same no-information sentence.
            68,
            69
            -> context.getString(R.string.sentence_no_information)

            70 -> context.getString(R.string.others)
            71 -> context.getString(R.string.accessories)
            72 -> context.getString(R.string.shades)
            73 -> context.getString(R.string.my_project)
            74 -> context.getString(R.string.accessories)
            75 -> context.getString(R.string.price)
            76 ->
                context.getString(R.string.reference)
            77 -> context.getString(R.string.on)
            78 -> context.getString(R.string.reference_short)
            79 -> context.getString(R.string.doubled)
            80 -> context.getString(R.string.rotated)
            81 -> context.getString(R.string.shades)
            82 -> context.getString(R.string.accessories)
            83 -> context.getString(R.string.shades)
            84 -> context.getString(R.string.room_surface_information)
            85 -> context.getString(R.string.sentence_screenshot_overlay)
            86 -> context.getString(R.string.customer)
            87 -> context.getString(R.string.seller)

            // Ordinals 88 and 89 return file paths rather than display text. The copy runs again
            // on each lookup, and the result is an empty string if copying fails.
            88 -> assetPath("emptyModel/empty.g3dj")
            89 -> assetPath("emptyModel/empty.i3db")

            90 -> context.getString(R.string.all)
            91
            -> context.getString(R.string.sentence_search_input)
            92 -> context.getString(R.string.sentence_ecotax)

            else -> super.text(label)
        }
    }
}
