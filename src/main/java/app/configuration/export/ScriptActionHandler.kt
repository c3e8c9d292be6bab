/*
 * Maps a configurator action to a script and scope pair and starts it on the script controller.
 * The file action takes the pair from the data loader's name instead of from the action itself.
 * When a script is already running, the action is ignored. Unknown actions or loader names throw
 * inside the try and go to the controller's failure handler rather than escaping.
 */
package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import app.configuration.export.ScriptController.Script
import app.configuration.export.ScriptController.ScriptScope
import app.listeners.ActionListener
import app.listeners.ActionListener.Action.*

internal class ScriptActionHandler(
    private val controller: ScriptController,
    private val action: ActionListener.Action,
) : (ConfiguratorHost) -> Unit {

    /**
     * Starts the script matching [action], unless a script is already running.
     * @param host : the host our controller is associated to
     */
    override fun invoke(host: ConfiguratorHost) {
        // A non-null script means one is running; the new request is dropped, not queued.
        when {
            controller.script != null -> {
                // Already running, ignore
            }
            else -> try {
                // Each branch either assigns both vals once or throws, so both are set when used
                // after the when.
                val script: Script
                val scope: ScriptScope
                when (action) {
                    RALRALIX_FROM_FILE -> {
                        // A new MarkerActions is created on each file action and stored on the
                        // controller before its name is read, so it stays set even when the name
                        // is unsupported.
                        controller.dataLoader = MarkerActions()
                        // Names choose among the same scripts as the menu actions but with driver
                        // scopes, which only this inner when uses; for example export_accessories
                        // gives EXPORT_ACCESSORIES with DRIVER_ACCESSORIES.
                        when (controller.dataLoader!!.name) {
                            "export_possibilities" -> {
                                // export_possibilities and export_furnitures both run
                                // EXPORT_CONFIFURATION; only the driver scope differs.
                                script = Script.EXPORT_CONFIFURATION
                                scope = ScriptScope.DRIVER_POSSIBILITIES
                            }
                            "export_furnitures" -> {
                                script = Script.EXPORT_CONFIFURATION
                                scope = ScriptScope.DRIVER_FURNITURE
                            }
                            "export_accessories" -> {
                                script = Script.EXPORT_ACCESSORIES
                                scope = ScriptScope.DRIVER_ACCESSORIES
                            }
                            "screenshot_furnitures" -> {
                                script = Script.SCREENSHOT_FURNITURES
                                scope = ScriptScope.DRIVER_FURNITURE
                            }
                            "screenshot_accessories" -> {
                                script = Script.SCREENSHOT_ACCESSORIES
                                scope = ScriptScope.DRIVER_ACCESSORIES
                            }
                            "screenshot_possibilities" -> {
                                script = Script.SCREENSHOT_POSSIBILITIES
                                scope = ScriptScope.DRIVER_POSSIBILITIES
                            }
                            "report_possibilities_detailed" -> {
                                script = Script.REPORT_POSSIBILITIES
                                scope = ScriptScope.DRIVER_FURNITURE_DETAILED
                            }
                            "report_possibilities" -> {
                                script = Script.REPORT_POSSIBILITIES
                                scope = ScriptScope.DRIVER_FURNITURE
                            }
                            "report_config_choices" -> {
                                script = Script.REPORT_CONFIG_CHOICES
                                scope = ScriptScope.DRIVER_FURNITURE_DETAILED
                            }
                            "report_configuration_ids" -> {
                                script = Script.REPORT_CONFIGURATION_IDS
                                scope = ScriptScope.DRIVER_POSSIBILITIES
                            }
                            "report_themes_configuration_ids" -> {
                                script = Script.REPORT_CONFIGURATION_IDS
                                scope = ScriptScope.DRIVER_THEMES
                            }
                            else -> throw IllegalArgumentException("Unsupported script " + controller.dataLoader!!.name)
                        }
                    }
                    // From here the pair comes from the action. Apart from the ecolix, dimension
                    // checker and JSON actions, each action has an ALL and a CURRENT counterpart
                    // with the same script and a matching scope.
                    RALRALIX_REPORT_ECOLIX_ALL -> {
                        script = Script.REPORT_ECOLIX
                        scope = ScriptScope.ALL_FURNITURES
                    }
                    // Every EXPORT_MODELS action runs EXPORT_CONFIFURATION; the scope picks
                    // furniture, possibility combinations or level 1 accessories.
                    RALRALIX_EXPORT_MODELS_ALL -> {
                        script = Script.EXPORT_CONFIFURATION
                        scope = ScriptScope.ALL_FURNITURES
                    }
                    RALRALIX_EXPORT_MODELS_CURRENT -> {
                        script = Script.EXPORT_CONFIFURATION
                        scope = ScriptScope.CURRENT_FURNITURE
                    }
                    // Accessory export has its own script, while level 1 accessory export stays on
                    // EXPORT_CONFIFURATION.
                    RALRALIX_EXPORT_ACCESSORIES_ALL -> {
                        script = Script.EXPORT_ACCESSORIES
                        scope = ScriptScope.ALL_ACCESSORIES
                    }
                    RALRALIX_EXPORT_ACCESSORIES_CURRENT -> {
                        script = Script.EXPORT_ACCESSORIES
                        scope = ScriptScope.CURRENT_ACCESSORIES
                    }
                    RALRALIX_REPORT_DIMENSION_CHECKER_ALL -> {
                        script = Script.REPORT_DIMENSION_CHECKER
                        scope = ScriptScope.ALL_FURNITURES
                    }
                    RALRALIX_SCREENSHOTS_ACCESSORIES_ALL -> {
                        script = Script.SCREENSHOT_ACCESSORIES
                        scope = ScriptScope.ALL_ACCESSORIES
                    }
                    RALRALIX_SCREENSHOTS_ACCESSORIES_CURRENT -> {
                        script = Script.SCREENSHOT_ACCESSORIES
                        scope = ScriptScope.CURRENT_ACCESSORIES
                    }
                    RALRALIX_SCREENSHOTS_FURNITURES_ALL -> {
                        script = Script.SCREENSHOT_FURNITURES
                        scope = ScriptScope.ALL_FURNITURES
                    }
                    // Possibility screenshots use the combinatorics scopes, not a furniture scope.
                    RALRALIX_SCREENSHOTS_POSSIBILITIES_CURRENT -> {
                        script = Script.SCREENSHOT_POSSIBILITIES
                        scope = ScriptScope.CURRENT_POSSIBILITIES_COMBINATORICS
                    }
                    RALRALIX_SCREENSHOTS_THEMES_ALL -> {
                        script = Script.SCREENSHOT_THEMES
                        scope = ScriptScope.ALL_FURNITURE_THEMES
                    }
                    // The action name uses the singular FURNITURE; it pairs with
                    // SCREENSHOTS_FURNITURES_ALL.
                    RALRALIX_SCREENSHOTS_FURNITURE_CURRENT -> {
                        script = Script.SCREENSHOT_FURNITURES
                        scope = ScriptScope.CURRENT_FURNITURE
                    }
                    RALRALIX_SCREENSHOTS_POSSIBILITIES_ALL -> {
                        script = Script.SCREENSHOT_POSSIBILITIES
                        scope = ScriptScope.ALL_POSSIBILITIES_COMBINATORICS
                    }
                    // JSON export is the only action that runs SAVE_PROJECT, and only for the
                    // current furniture.
                    RALRALIX_EXPORT_JSON_CURRENT -> {
                        script = Script.SAVE_PROJECT
                        scope = ScriptScope.CURRENT_FURNITURE
                    }
                    // Four report actions cross ALL and CURRENT with plain and detailed scopes,
                    // all on REPORT_POSSIBILITIES.
                    RALRALIX_REPORT_POSSIBILITIES_ALL -> {
                        script = Script.REPORT_POSSIBILITIES
                        scope = ScriptScope.ALL_FURNITURES
                    }
                    RALRALIX_REPORT_POSSIBILITIES_ALL_DETAILED -> {
                        script = Script.REPORT_POSSIBILITIES
                        scope = ScriptScope.ALL_FURNITURES_DETAILED
                    }
                    RALRALIX_REPORT_POSSIBILITIES_CURRENT -> {
                        script = Script.REPORT_POSSIBILITIES
                        scope = ScriptScope.CURRENT_FURNITURE
                    }
                    RALRALIX_REPORT_POSSIBILITIES_CURRENT_DETAILED -> {
                        script = Script.REPORT_POSSIBILITIES
                        scope = ScriptScope.CURRENT_FURNITURE_DETAILED
                    }
                    RALRALIX_EXPORT_MODELS_POSSIBILITIES_ALL -> {
                        script = Script.EXPORT_CONFIFURATION
                        scope = ScriptScope.ALL_POSSIBILITIES_COMBINATORICS
                    }
                    RALRALIX_EXPORT_MODELS_POSSIBILITIES_CURRENT -> {
                        script = Script.EXPORT_CONFIFURATION
                        scope = ScriptScope.CURRENT_POSSIBILITIES_COMBINATORICS
                    }
                    RALRALIX_EXPORT_MODELS_1_LEVEL_ALL -> {
                        script = Script.EXPORT_CONFIFURATION
                        scope = ScriptScope.ALL_LEVEL_1_ACCESSORIES
                    }
                    RALRALIX_EXPORT_MODELS_1_LEVEL_CURRENT -> {
                        script = Script.EXPORT_CONFIFURATION
                        scope = ScriptScope.CURRENT_LEVEL_1_ACCESSORIES
                    }
                    // Level 1 accessory screenshots run SCREENSHOT_ACCESSORIES, the same script as
                    // the other accessory screenshots.
                    RALRALIX_SCREENSHOTS_ACCESSORIES_LEVEL_1_ALL -> {
                        script = Script.SCREENSHOT_ACCESSORIES
                        scope = ScriptScope.ALL_LEVEL_1_ACCESSORIES
                    }
                    RALRALIX_SCREENSHOTS_ACCESSORIES_LEVEL_1_CURRENT -> {
                        script = Script.SCREENSHOT_ACCESSORIES
                        scope = ScriptScope.CURRENT_LEVEL_1_ACCESSORIES
                    }
                    RALRALIX_SCREENSHOTS_THEMES_CURRENT -> {
                        script = Script.SCREENSHOT_THEMES
                        scope = ScriptScope.CURRENT_FURNITURE_THEMES
                    }
                    else -> throw IllegalArgumentException("Unsupported input for scripts : $action")
                }
                // Reached only after a pair was chosen, so an unsupported input never calls
                // resetAndStart.
                controller.resetAndStart(host, script, scope)
            } catch (e: Throwable) {
                // Catching Throwable sends errors, as well as the IllegalArgumentExceptions thrown
                // above, to the controller instead of the caller.
                controller.handleFailure(host, e)
            }
        }
    }
}
