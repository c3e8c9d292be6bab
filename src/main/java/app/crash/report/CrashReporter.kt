/*
 * Collects the settings of one crash report and turns app objects into plain text lines for the
 * crash's extra logs. A CrashReporter wraps a ReportConfig built from its constructor arguments.
 * Its setters change that config and return the reporter, so calls can be chained. The add methods
 * and ReportConfig.setExtraLogs do not wait for the report: each builds its own list of lines,
 * passes it to sendCrashLogs at once and swallows any failure. The shared ReportFormatter in the
 * companion does all the layout, and the loggers for parts, projects and configurations call it to
 * fill a list they are given.
 */
package app.crash.report

import app.analytics2.AppController
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.interfaces.parts.FurniturePart
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Shade
import render.pbr.shaders.CursorUtils

/**
 * Primary constructor: the type and throwable go straight into config. The secondary constructor
 * further down also sets the tag.
 */
class CrashReporter(type: ReportType, throwable: Throwable?) {

    /**
     * Mutable settings of one report. The reporter's setters write these fields, and report()
     * reads reportable and printTrace to decide what to do with the throwable.
     */
    class ReportConfig(val type: ReportType, val throwable: Throwable?) {
        /**
         * The context in which the crash/issue occured
         */
        internal var tag: String? = null

        /**
         * Set to true to also report the problem to the reporting provider
         */
        internal var reportable = true

        /**
         * Set to false if you don't want the call stack to be printed
         */
        internal var printTrace = true

        internal var maxLength = 8000

        /**
         * Does nothing when throwable is null. Otherwise the two flags act on their own: with both
         * true the throwable is sent, with printTrace passed along, and also printed here. With
         * reportable false it is only printed, and with both false nothing happens.
         */
        internal fun report() {
            if (throwable != null) {
                if (reportable) {
                    AppController.getAppImplementation().reportException(throwable, printTrace)
                }
                if (printTrace) {
                    throwable.printStackTrace()
                }
            }
        }

        // For ConfiguratorHost.kt.
        /** Text shown to the user for a DISPLAYED report; null shows none. */
        var message: String? = null

        // For the catalog screen (CatalogParametricController).
        /**
         * Sends the lines [logger] writes (the catalog, project or furniture concerned) as the
         * crash's extra logs, as [CrashReporter.addCategory] does; a failure there is swallowed.
         */
        fun setExtraLogs(logger: (MutableList<String>) -> Unit): ReportConfig {
            // The whole sequence sits inside the try, so a logger or send that throws still lets
            // the call return this and keep the chain going.
            try {
                val lines = ArrayList<String>()
                // This runs before the logger, so whatever it adds comes before the logger's
                // lines. A logger that writes nothing still leads to a send.
                zzds.u(lines, "EXTRA LOGS FOR CRASH")
                logger(lines)
                // The lines are sent right here, not when the report itself is produced.
                AppController.getAppImplementation().sendCrashLogs(lines)
            } catch (e: Throwable) {
                // Do nothing: reporting must never throw
            }
            return this
        }
    }

    /**
     * Created once per reporter. Every setter below changes this same instance.
     */
    val config = ReportConfig(type, throwable)

    /**
     * Disables sending the throwable to the reporting provider
     * @return the reporter for being used later in the chain
     */
    fun disableReporting() = this.apply { config.reportable = false }

    /**
     * @param tag the context of the issue
     * @return the reporter for being used later in the chain
     */
    fun setTag(tag: String?) = this.apply { config.tag = tag }

    /**
     * @param category the category you want to gather information
     * @return the reporter for being used later in the chain
     */
    fun addCategory(category: Category?): CrashReporter {
        // Both the normal path and the catch give back this, so a failure while building or
        // sending the lines never breaks a call chain.
        return try {
            val lines = ArrayList<String>()
            zzds.u(lines, "EXTRA LOGS FOR CRASH")
            // A null category skips only this block; the list is still sent with whatever the
            // earlier call added.
            category?.run {
                zzds.v(lines, "Categorie")
                // Example: a category named Kitchens whose id() gives 12 adds the line "Kitchens
                // (12)".
                lines.add("$name (${id()})")
            }
            AppController.getAppImplementation().sendCrashLogs(lines)
            this
        } catch (e: Throwable) {
            // Do nothing
            this
        }
    }

    /**
     * This fun doesn't send the crash report for the crash but an other report with the furniture parts
     * @param parts a list of furniture part you wanna get more details on about
     * @return the reporter for being used later in the chain
     */
    fun addFurnitureParts(parts: List<FurniturePart>?): CrashReporter {
        // Same send-at-once pattern as addCategory, with the part lines laid out by the shared
        // formatter.
        return try {
            val lines = ArrayList<String>()
            zzds.u(lines, "EXTRA LOGS FOR CRASH")
            // The debug flag is off here, so these lines carry no "Pending state : " prefix.
            companion.appendParts(lines, parts, false)
            AppController.getAppImplementation().sendCrashLogs(lines)
            this
        } catch (e: Throwable) {
            // Do nothing
            this
        }
    }

    internal companion object {

        /**
         * One formatter instance shared by the reporter and the loggers. ReportFormatter has no
         * fields, so sharing it carries nothing over between calls.
         */
        val companion = ReportFormatter()

        @JvmStatic
        fun silent(throwable: Throwable?) = CrashReporter(ReportType.SILENT, throwable)
    }

    /**
     * Turns parts, projects, configurations, accessories and shades into text lines added to the
     * caller's list. Every method here returns nothing and only adds lines. When appendDebugInfo
     * is true, entry lines gain a "Pending state : " prefix.
     */
    internal class ReportFormatter {

        /**
         * @param parts the parts to be formatted
         * @param appendDebugInfo append debug data
         */
        fun appendParts(lines: MutableList<String>, parts: List<FurniturePart>?, appendDebugInfo: Boolean) {
            // Each map is keyed by a part's relationship, so two parts of the same kind with equal
            // relationships keep only the later one. For example, accessories A then B on one
            // relationship log only B.
            val appendedAccessories: MutableMap<PartInstance, Accessory> = HashMap()
            val appendedShades: MutableMap<PartInstance, Shade> = HashMap()

            if (parts != null) {
                for (part in parts) {
                    // The class must match exactly, so a subclass of Accessory or Shade fails both
                    // tests and is dropped, as is every other part type.
                    if (part.javaClass == Accessory::class.java) {
                        val accessory = part as Accessory
                        appendedAccessories[accessory.relationship()] = accessory
                    } else if (part.javaClass == Shade::class.java) {
                        val shade = part as Shade
                        appendedShades[shade.relationship()] = shade
                    }
                }
            }

            // Accessories are always written before shades, whatever their order in parts. The
            // order within each group follows HashMap iteration, not the input list.
            if (!appendedAccessories.isEmpty()) {
                appendAccessories(lines, appendedAccessories, appendDebugInfo)
            }

            if (!appendedShades.isEmpty()) {
                appendShades(lines, appendedShades, appendDebugInfo)
            }
        }

        /**
         * @param project the project to be formatted
         * @param appendDebugInfo append debug data
         */
        fun appendProject(lines: MutableList<String>, project: Project?, appendDebugInfo: Boolean) {
            // A null project, or an empty result from CursorUtils.toList, adds no lines at all.
            // Null entries in that result are skipped.
            if (project != null) {
                val formatter = companion
                val projects = CursorUtils.toList(project)
                if (!projects.isEmpty()) {
                    for (theProject in projects) {
                        if (theProject != null) {

                            // Description
                            lines.add("")
                            // Example: a project whose id() gives 7 adds an empty line, then
                            // "Projet (ID : 7)".
                            lines.add("Projet (ID : " + theProject.id() + ")")

                            // Captures
                            val captures = theProject.environment().userCaptures()

                            // The empty check chooses between the two zzds.v calls. The capture
                            // list is then fetched again through all(), and if that is null or
                            // empty no capture lines follow.
                            if (captures.isEmpty()) {
                                lines.add("")
                                zzds.v(lines, "Pas de captures de la pièce")
                            } else {
                                lines.add("")
                                zzds.v(lines, "Captures de la pièce")

                                val capturesList = theProject.environment().userCaptures().all()
                                if (capturesList != null && !capturesList.isEmpty()) {
                                    var counter = 0
                                    for (capture in capturesList) {
                                        if (capture != null) {
                                            // The pre-increment numbers captures from 1, and only
                                            // non-null captures advance it. For example, captures
                                            // [a, null, b] give "Capture 1" and "Capture 2".
                                            lines.add("--- Capture " + ++counter + " ---")

                                            // Each capture gives two lines, the original photo and
                                            // then the corrected one. Each line says the photo is
                                            // absent when it is null, and debug mode puts "Pending
                                            // state : " in front of both.
                                            val originalPhotoDescription = StringBuilder()
                                            if (appendDebugInfo) {
                                                originalPhotoDescription.append("Pending state : ")
                                            }

                                            val originalPhoto = capture.originalPhoto
                                            if (originalPhoto != null) {
                                                originalPhotoDescription.append("Photo originale : ").append(originalPhoto)
                                            } else {
                                                originalPhotoDescription.append("Pas de photo originale")
                                            }
                                            lines.add(originalPhotoDescription.toString())

                                            val fixedPhotoDescription = StringBuilder()
                                            if (appendDebugInfo) {
                                                fixedPhotoDescription.append("Pending state : ")
                                            }

                                            val photo = capture.photo
                                            if (photo != null) {
                                                fixedPhotoDescription.append("Photo corrigée : ").append(photo)
                                            } else {
                                                fixedPhotoDescription.append("Pas de photo corrigée")
                                            }
                                            lines.add(fixedPhotoDescription.toString())
                                        }
                                    }
                                }
                            }

                            // Configurations
                            val configurations = theProject.basicConfigurations()
                            // Same pattern as for captures: empty configurations give only the
                            // no-configuration text. Otherwise each one is written by
                            // appendConfigurations with this call's debug flag.
                            if (configurations.isEmpty()) {
                                lines.add("")
                                zzds.v(lines, "Pas de configuration")
                            } else {
                                lines.add("")
                                zzds.v(lines, "Configurations")
                                formatter.appendConfigurations(lines, theProject.basicConfigurations(), appendDebugInfo)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Writes one line per map entry. A null accessory leaves only the location part, a null
         * key leaves only the name and id, and with both null an empty line is still added.
         * Example: accessory "Handle" with id 3, on a key whose anchor target prints as "door" and
         * whose parentId is 5, gives "Handle (3) sur door (parent : 5)".
         */
        fun appendAccessories(lines: MutableList<String>, accessories: Map<PartInstance, Accessory?>?, appendDebugInfo: Boolean) {
            if (accessories != null && !accessories.isEmpty()) {
                zzds.v(lines, "Accessories")
                for ((key, accessory) in accessories) {
                    val partInfo = StringBuilder()
                    if (accessory != null) {
                        if (appendDebugInfo) {
                            partInfo.append("Pending state : ")
                        }
                        partInfo.append(accessory.name())
                        partInfo.append(" (")
                        partInfo.append(accessory.id())
                        partInfo.append(")")
                    }
                    if (key != null) {
                        partInfo.append(" sur ")
                        partInfo.append(key.location().firstTargetAsAnchor().targetFor3D())
                        partInfo.append(" (parent : ")
                        partInfo.append(key.location().parentId)
                        partInfo.append(")")
                    }
                    lines.add(partInfo.toString())
                }
            }
        }

        /**
         * Writes one block per non-null configuration: a furniture line, then an ACCESSOIRES
         * section and a COLORIS section, with empty lines between them. Both section titles appear
         * even when the configuration has no accessories or shades, because the two helpers write
         * nothing for a null or empty map.
         */
        fun appendConfigurations(lines: MutableList<String>, configurations: Collection<Configuration>?, appendDebugInfo: Boolean) {
            if (configurations != null && !configurations.isEmpty()) {
                for (basicConfigurations in configurations) {
                    if (basicConfigurations != null) {
                        zzds.v(lines, "Configuration")
                        // In debug mode a separate "Pending state : " line goes here, in addition
                        // to the prefix on the furniture line below.
                        if (appendDebugInfo) {
                            lines.add("Pending state : ")
                        }

                        lines.add("")

                        val furnitureInfo = StringBuilder()
                        if (appendDebugInfo) {
                            furnitureInfo.append("Pending state : ")
                        }
                        // furniture() is called again to get the name and the id, so this null
                        // check relies on it returning the same value each time.
                        if (basicConfigurations.furniture() == null) {
                            furnitureInfo.append("Pas de meuble")
                        } else {
                            furnitureInfo.append("Meuble : ").append(basicConfigurations.furniture().name()).append(" (").append(basicConfigurations.furniture().id()).append(")")
                        }
                        lines.add(furnitureInfo.toString())

                        lines.add("")
                        lines.add("ACCESSOIRES")
                        appendAccessories(lines, basicConfigurations.accessories(), appendDebugInfo)

                        lines.add("")
                        lines.add("COLORIS")
                        appendShades(lines, basicConfigurations.shades(), appendDebugInfo)
                        lines.add("")
                    }
                }
            }
        }

        /**
         * Same layout as appendAccessories, except the key adds only its parentId, not the anchor
         * target. Example: shade "Oak" with id 9 and parentId 5 gives "Oak (9) parent : 5", and a
         * null shade gives " parent : 5".
         */
        fun appendShades(lines: MutableList<String>, shades: Map<PartInstance, Shade?>?, appendDebugInfo: Boolean) {
            if (shades != null && !shades.isEmpty()) {
                zzds.v(lines, "Coloris")
                for ((key, shade) in shades) {
                    val partInfo = StringBuilder()
                    if (shade != null) {
                        if (appendDebugInfo) {
                            partInfo.append("Pending state : ")
                        }
                        partInfo.append(shade.name())
                        partInfo.append(" (")
                        partInfo.append(shade.id())
                        partInfo.append(")")
                    }
                    if (key != null) {
                        partInfo.append(" parent : ")
                        partInfo.append(key.location().parentId)
                    }
                    lines.add(partInfo.toString())
                }
            }
        }
    }

    enum class ReportType {
        SILENT,
        DISPLAYED
    }

    // For ScriptController and MaskSaveCoroutine: a report with the context it occurred in.
    constructor(type: ReportType, throwable: Throwable?, tag: String?) : this(type, throwable) {
        // Runs after the primary constructor, so config already exists when the tag is written
        // into it.
        config.tag = tag
    }

    // For RemovePartsAction: writes [parts] into a crash's extra logs, as addFurnitureParts does.
    class FurniturePartsLogger(private val parts: List<FurniturePart>?) : (MutableList<String>) -> Unit {
        /**
         * Fills the given list with the same part lines that addFurnitureParts sends, but leaves
         * the sending to its caller, such as setExtraLogs.
         */
        override fun invoke(lines: MutableList<String>) {
            companion.appendParts(lines, parts, false)
        }
    }

    // For CatalogCategoryGridFragment.
    /** The text shown to the user for a displayed report (see [ReportConfig.message]). */
    fun setMessage(message: String?) = this.apply { config.message = message }

    // For app.catalog.handlers.ErrorConsumer.
    /** Writes the category concerned into a crash's extra logs, as [addCategory] sends it. */
    class CategoryLogger(private val category: Category?) : (MutableList<String>) -> Unit {
        /**
         * Only formats: a null category adds nothing here, unlike addCategory, which still sends
         * its list.
         */
        override fun invoke(lines: MutableList<String>) {
            category?.run {
                zzds.v(lines, "Categorie")
                lines.add("$name (${id()})")
            }
        }
    }
}
