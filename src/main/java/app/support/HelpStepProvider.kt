/*
 * Builds the ordered list of help steps for the visualization screen and returns the title and
 * text for one step by index. getStepContent first adds an optional non-button step chosen by the
 * 3D mode, then adds the button steps listed in a resource array. It drops steps whose buttons are
 * not available and falls back to every available button when none remain. Texts come from a when
 * over the button ordinal. A step with no text is reported silently and skipped by retrying with
 * the next index.
 */
package app.support

import android.content.Context
import android.util.TypedValue
import app.analytics2.AppController
import app.cache.Lazy
import app.configurator.buttons.ToolbarButtons
import app.configurator.buttons.ToolbarButtons.ButtonId.*
import app.crash.report.CrashReporter
import app.secure.prefs.AppParameters
import app.support.HelpStepProvider.HelpStepType.BUTTON
import app.support.HelpStepProvider.HelpStepType.CENTER_PHOTO
import app.support.HelpStepProvider.HelpStepType.GIF
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import java.io.Serializable

class HelpStepProvider {

    /**
     * Instance state rebuilt from scratch by every getStepContent call, including the recursive
     * retry, so it holds only the last call's result.
     */
    private val steps = mutableListOf<HelpStep>()

    /**
     * The companion is a Lazy built from HelpStepsFactory, which creates a new HelpStepProvider
     * each time it is invoked.
     */
    companion object : Lazy<HelpStepProvider>(HelpStepsFactory)

    /**
     * Returns null when index is past the last step. A negative index makes steps[index] throw
     * IndexOutOfBoundsException.
     */
    fun getStepContent(context: Context, index: Int, availableButtonsProvider: () -> List<ToolbarButtons.ButtonId>): HelpStepContent? {
        // Without clearing, steps from the previous call would accumulate and shift every index.
        steps.clear()
        // The typed array must be recycled, which the finally block does even when an unknown
        // entry throws below.
        val helpArray = context.resources.obtainTypedArray(R.array.fragment_visualization_help_steps)
        try {
            // Only ordinals 2 and 10 add a leading non-button step. Ordinal 2 adds CENTER_PHOTO
            // unless the IS_AR_CORE_AVAILABLE preference is true, and ordinal 10 adds GIF.
            when (AppController.getInterfaceStore().getProjectStoreState().mode3d.ordinal) {
                2 -> if (!AppParameters.getBoolean(context, "IS_AR_CORE_AVAILABLE")) {
                    steps += HelpStep(CENTER_PHOTO, null)
                }
                10 -> steps += HelpStep(GIF, null)
                else -> {
                }
            }
            // Called once per getStepContent call; the same list serves both the filter and the
            // fallback.
            val availableButtons = availableButtonsProvider.invoke()
            // Number of leading non-button steps, 0 or 1. Any count above it after filtering means
            // at least one button step survived.
            val counter = steps.size
            if (helpArray.length() > 0) {
                val value = TypedValue()
                for (i in 0 until helpArray.length()) {
                    helpArray.getValue(i, value)
                    // Each entry is matched on its resolved resourceId. An entry that matches none
                    // throws IllegalArgumentException and aborts the whole call.
                    when (value.resourceId) {
                        R.id.fragment_visualization_help_step_cart -> steps += HelpStep(
                            BUTTON,
                            CART
                        )
                        R.id.fragment_visualization_help_step_catalog -> steps += HelpStep(
                            BUTTON,
                            ADD_FURNITURE
                        )
                        R.id.fragment_visualization_help_step_direct_send -> steps += HelpStep(
                            BUTTON,
                            DIRECT_SEND
                        )
                        R.id.fragment_visualization_help_step_poic -> steps += HelpStep(
                            BUTTON,
                            POIC
                        )
                        R.id.fragment_visualization_help_step_poii -> steps += HelpStep(
                            BUTTON,
                            POII
                        )
                        // The project and reset entries each expand to two button steps, which are
                        // filtered independently below.
                        R.id.fragment_visualization_help_step_project -> {
                            steps += HelpStep(BUTTON, PROJECT_CREATE_ROOM)
                            steps += HelpStep(BUTTON, PROJECT_CREATE_CAPTURE)
                        }
                        R.id.fragment_visualization_help_step_reset -> {
                            steps += HelpStep(BUTTON, RESET)
                            steps += HelpStep(BUTTON, RESET_AR)
                        }
                        R.id.fragment_visualization_help_step_screenshot -> steps += HelpStep(
                            BUTTON,
                            PHOTO
                        )
                        R.id.fragment_visualization_help_step_switch360 -> steps += HelpStep(
                            BUTTON,
                            SWITCH_360
                        )
                        R.id.fragment_visualization_help_step_switchar -> steps += HelpStep(
                            BUTTON,
                            SWITCH_AR
                        )
                        R.id.fragment_visualization_help_step_themes -> steps += HelpStep(
                            BUTTON,
                            THEMES
                        )
                        else -> throw IllegalArgumentException("Unknow target for step by step help")
                    }
                }
                // Removing through the iterator avoids ConcurrentModificationException. Example:
                // array entries cart and reset, with only CART and RESET available, leave CART and
                // RESET and drop RESET_AR.
                val stepIterator = steps.iterator()
                while (stepIterator.hasNext()) {
                    val step = stepIterator.next()
                    if (step.type == BUTTON && !availableButtons.contains(step.target)) {
                        stepIterator.remove()
                    }
                }
            }
            // Fallback for when no button step survived, including an empty array. Example:
            // counter 1 and steps still of size 1 means every available button except ordinal 3 is
            // appended, in availableButtons order.
            if (steps.size <= counter) {
                for (id in availableButtons) {
                    // the button with ordinal 3 has no help content
                    if (id.ordinal != 3) {
                        steps += HelpStep(BUTTON, id)
                    }
                }
            }
        } finally {
            helpArray.recycle()
        }
        // Example: with 4 steps, indexes 0 to 3 return content and index 4 returns null.
        if (index > steps.size - 1) {
            return null
        }
        val step = steps[index]
        val title: String
        val description: String
        when (step.type) {
            // Non-button steps get empty title and description strings.
            CENTER_PHOTO, GIF -> {
                title = ""
                description = ""
            }
            BUTTON -> {
                val target = step.target
                // title and text for each button, keyed by its ordinal
                val content = when (target?.ordinal) {
                    0 -> zzds.a0(context, R.string.tuto_catalog_title) to zzds.a0(context, R.string.tuto_catalog_text)
                    1 -> zzds.a0(context, R.string.tuto_favorite_title) to zzds.a0(context, R.string.tuto_favorite_text)
                    2 -> zzds.a0(context, R.string.see_at_home) to zzds.a0(context, R.string.tuto_ar_text)
                    4, 32, 33, 34, 35 -> zzds.a0(
                        context,
                        R.string.tuto_project_title
                    ) to zzds.a0(context, R.string.tuto_project_text)
                    5 -> zzds.a0(context, R.string.help_3d_validate_project_title) to zzds.a0(
                        context,
                        R.string.help_3d_validate_project
                    )
                    6, 28 -> zzds.a0(context, R.string.tuto_option_title) to zzds.a0(
                        context,
                        R.string.tuto_option_text
                    )
                    7, 46 -> zzds.a0(context, R.string.help_3d_change_shade_title) to zzds.a0(
                        context,
                        R.string.help_3d_change_shade
                    )
                    8 -> zzds.a0(context, R.string.furniture_detail) to zzds.a0(context, R.string.tuto_datasheet_text)
                    9 -> zzds.a0(context, R.string.help_3d_validate_send_title) to zzds.a0(
                        context,
                        R.string.help_3d_validate_send
                    )
                    10 -> zzds.a0(context, R.string.delete) to zzds.a0(context, R.string.help_3d_delete_mask)
                    11 -> zzds.a0(context, R.string.validate) to zzds.a0(context, R.string.help_3d_mask_validate)
                    12 -> zzds.a0(context, R.string.redo) to zzds.a0(context, R.string.help_3d_redo)
                    13 -> zzds.a0(context, R.string.cancel) to zzds.a0(context, R.string.help_3d_undo)
                    14 -> zzds.a0(context, R.string.erase) to zzds.a0(context, R.string.help_3d_start_eraser)
                    15 -> zzds.a0(context, android.R.string.cancel) to zzds.a0(
                        context,
                        R.string.help_3d_cancel_changes
                    )
                    16 -> zzds.a0(context, R.string.reset) to zzds.a0(context, R.string.help_3d_reset_picture)
                    17, 48 -> zzds.a0(context, R.string.validate) to zzds.a0(context, R.string.help_3d_validate_and_save)
                    18 -> zzds.a0(context, R.string.help_3d_clear_lines_title) to zzds.a0(
                        context,
                        R.string.help_3d_clear_lines
                    )
                    19 -> zzds.a0(context, R.string.validate) to zzds.a0(context, R.string.help_3d_validate_lines)
                    26 -> zzds.a0(context, R.string.multiselection) to zzds.a0(context, R.string.help_3d_multiselection)
                    27 -> zzds.a0(context, R.string.next) to zzds.a0(context, R.string.help_3d_next_product)
                    29 -> zzds.a0(context, R.string.help_3d_poii_title) to zzds.a0(context, R.string.help_3d_poii)
                    30 -> zzds.a0(context, R.string.previous) to zzds.a0(context, R.string.help_3d_previous_product)
                    31 -> zzds.a0(context, R.string.price) to zzds.a0(context, R.string.help_3d_price_toggle)
                    36 -> zzds.a0(context, R.string.delete) to zzds.a0(
                        context,
                        R.string.help_3d_remove_product
                    )
                    37 -> zzds.a0(context, R.string.replace) to zzds.a0(
                        context,
                        R.string.help_3d_replace_product
                    )
                    38, 39 -> zzds.a0(context, R.string.help_3d_center_product_title) to zzds.a0(
                        context,
                        R.string.help_3d_center_product
                    )
                    42, 43 -> zzds.a0(context, R.string.screen_shot) to zzds.a0(
                        context,
                        R.string.help_3d_screenshot
                    )
                    44 -> zzds.a0(context, R.string.tuto_3d_title) to zzds.a0(
                        context,
                        R.string.tuto_3d_text
                    )
                    45 -> zzds.a0(context, R.string.tuto_ar_title) to zzds.a0(context, R.string.help_3d_switch_ar)
                    47 -> zzds.a0(context, R.string.help_3d_video_title) to zzds.a0(
                        context,
                        R.string.help_3d_video
                    )
                    49 -> zzds.a0(context, R.string.website) to zzds.a0(context, R.string.help_3d_weblink)
                    50 -> zzds.a0(context, R.string.help_3d_open_whitepage_title) to zzds.a0(
                        context,
                        R.string.help_3d_open_whitepage
                    )
                    51 -> zzds.a0(context, R.string.help_3d_take_photo_whitepage_title) to zzds.a0(
                        context,
                        R.string.help_3d_take_photo_whitepage
                    )
                    52 -> zzds.a0(context, android.R.string.cancel) to zzds.a0(context, R.string.help_3d_cancel_whitepage)
                    else -> null
                }
                if (content != null) {
                    title = content.first
                    description = content.second
                } else {
                    // The unsupported step is reported silently rather than thrown, so the caller
                    // receives the next step instead.
                    CrashReporter(
                        CrashReporter.ReportType.SILENT,
                        IllegalArgumentException("Unsupported help step : ${step.target}"),
                        null
                    ).config.report()

                    // The retry rebuilds the list and returns the next index's content, so the
                    // returned index can exceed the one asked for. When the unsupported step is
                    // last, the retry returns null. Consecutive unsupported steps are each
                    // reported and skipped in turn.
                    return getStepContent(context, index + 1, availableButtonsProvider)
                }
            }
            else -> throw IllegalArgumentException("Unsuported step type : ${step.type}")
        }
        // count is the full list size, non-button steps included, so index and count together
        // place the step in the sequence.
        return HelpStepContent(step, title, description, index, steps.size)
    }

    enum class HelpStepType {
        BUTTON, CENTER_PHOTO, GIF
    }

    /**
     * Serializable. CENTER_PHOTO and GIF steps built here have a null target.
     */
    class HelpStep(val type: HelpStepType, val target: ToolbarButtons.ButtonId?) :
        Serializable

    /**
     * index is the position of the step actually returned, which differs from the requested index
     * after a skip.
     */
    class HelpStepContent(
        val step: HelpStep,
        val title: String,
        val description: String,
        val index: Int,
        val count: Int
    )
}
