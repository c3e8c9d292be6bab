/*
 * Loads projects and chooses how they display: a JSON file is parsed into exactly one Project,
 * configurations are read and predefined projects downloaded as named subscriptions in a
 * Subscriptions manager, and 3D modes are resolved and mapped to render modes. Download errors
 * pass through ProjectErrorHandler, which submits a report before forwarding them.
 */
package app.configurator.load

import app.analytics2.AppController
import app.configuration.accessory.ProjectData
import app.data.db.DataLayer
import app.core.ComponentAccess
import app.database.tables.CompaniesTable
import app.cache.manager.CacheManager.CacheType
import app.crash.report.CrashReporter.ReportConfig
import app.crash.report.CrashReporter.ReportType as ReportVisibility
import app.errors.DetailedException
import app.exception.ArgumentException
import app.exception.InvalidStateException
import app.exception.SimpleMessageException
import app.export.json.version.ProjectReader
import app.lib.core.shared.logic.tasks.Subscriptions
import app.project.state.ConfigurationSession
import app.download.DownloadManager
import app.tools.json.JsonParser
import app.ui.render.RenderController.RenderMode
import com.google.common.io.Files
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.server.Catalog
import java.io.File
import java.nio.charset.Charset
import io.reactivex.rxjava3.functions.Consumer

object ProjectLoader {
	@JvmStatic
	fun loadProject(
		projectFile: File,
		predefined: Configuration?
	): Project {
		// Reads the whole file into memory using the platform default charset.
		val projectRootElem = JsonParser.parse(
			Files.asCharSource(
				projectFile,
				Charset.defaultCharset()
			).read()
		)
		// A new DataLayer over the parsed JSON, so the projects fetched below come from this file.
		val dl = DataLayer(
			ProjectReader(projectRootElem),
			DownloadManager.getInstance()
		)
		val proj =
			dl[DataLayer.DataType.PROJECTS] as ProjectData
		val projs = proj.fetchProjects(
			null,
			false,
			null
		)
		val res: Project
		// Zero or several projects throw DetailedException, the type ProjectErrorHandler tags with
		// ERROR_PROJECT_INVALID.
		when (projs.size) {
			1 -> res = projs[0]
			else -> throw DetailedException(
				"Extracted " + projs.size + " projects from json file !"
			)
		}
		// Every configuration of the project records the predefined configuration's furniture as
		// its predefinedProjectOrigin.
		if (predefined != null) res.allConfigurations()
			.forEach { it ->
				it.predefinedProjectOrigin = predefined.furniture()
			}

		return res
	}

	@JvmStatic
	fun readConfiguration(
		confId: Long,
		toRestore: ParametricInformation?,
		subs: Subscriptions,
		onSuccess: Consumer<Configuration>,
		onError: Consumer<Throwable>
	) {
		// Runs as the ConfigurationReading subscription in subs, and the result or error arrives
		// on the UI scheduler.
		subs.start("ConfigurationReading") {
			DataLayer.instance!!.configurationLoader()
				.observeConfiguration(
					confId,
					toRestore
				)
				.observeOn(AppController.getAppImplementation().uiScheduler())
				.subscribe(
					onSuccess,
					onError
				)
		}
	}

	/**
	 * Maps by ordinal: ordinal 4 gives RENDER_MODE_FREEZE, and ordinals 0, 1 and 13 or more give
	 * RENDER_MODE_VIEWER, so reordering Mode3d constants changes the result.
	 */
	@JvmStatic
	fun toRenderMode(
		mode: Mode3d
	): RenderMode {
		// Branches follow the declaration order of Mode3d
		return when (mode.ordinal) {
			2 -> RenderMode.RENDER_MODE_AR
			3,
			4,
			5 -> RenderMode.RENDER_MODE_FREEZE
			6 -> RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER
			7 -> RenderMode.RENDER_MODE_LINE_EDITOR
			8 -> RenderMode.RENDER_MODE_EDITOR
			9 -> RenderMode.RENDER_MODE_Y_UP_EDITION
			10 -> RenderMode.RENDER_MODE_VIEWER
			11,
			12 -> RenderMode.RENDER_MODE_WHITE_PAGE_EDITOR
			else -> RenderMode.RENDER_MODE_VIEWER
		}
	}

	@JvmStatic
	fun resolveVisualizationMode(cata: Catalog): Mode3d {
		var res =
			cata.visualizationMode
		// USE_COMPANY_VALUE takes the mode of the catalog's company from the companies cache, and
		// the !! calls throw if either is missing.
		if (res === Mode3d.USE_COMPANY_VALUE) res =
			(ComponentAccess.instance!!.store.getCache(CacheType.COMPANIES) as CompaniesTable)
				.findCompanyByCatalog(cata)!!.visualizationMode
		return res
	}

	/**
	 * Precedence rises from the app default, resolved through the catalog when it is
	 * SERVER_DEFAULT, to the session's mode3d, to the mode the environment type requires, which
	 * wins over both.
	 */
	@JvmStatic
	fun resolveMode(
		toOpen: ConfigurationSession
	): Mode3d {
		// Default Mode
		var res =
			AppController.getAppImplementation().defaultMode
		// Server default: deduce the mode from the configurations' catalog.
		if (res === Mode3d.SERVER_DEFAULT) {
			var cata: Catalog? = null
			// Stops at the first configuration with furniture; the others set cata to null and the
			// loop continues.
			for (c in toOpen
				.project
				.allConfigurations()
			) {
				cata = if (c.hasFurniture()) c.requireCatalog() else null
				if (cata != null) break
			}
			// Without a furnished configuration, falls back to the data layer's catalog, then to
			// VIEWER.
			if (cata == null) cata = DataLayer.instance!!.catalogs().getCatalog(false)
			res = cata?.let(::resolveVisualizationMode) ?: Mode3d.VIEWER
		}
		// A mode requested by the state overrides the default.
		val fromProjectRequest =
			toOpen.mode3d
		if (fromProjectRequest != null) res = fromProjectRequest
		// Force mode because some environment can only be used in specific modes.
		val requiredEnvType =
			toOpen.project
				.environment()
				.type()
				.required3dMode()
		if (requiredEnvType != null) res = requiredEnvType
		return res
	}

	/**
	 * Throws on a null config. With a predefined project the load runs as the ProjectDownload
	 * subscription; without one the callback runs at once on the calling thread.
	 */
	@JvmStatic
	fun downloadPredefinedProject(
		subsManager: Subscriptions,
		config: Configuration?,
		onSuccess: (Project?) -> Unit,
		onError: Consumer<Throwable>
	) {
		val errorLogger =
			ProjectErrorHandler(onError)
		// A loaded predefined project goes to onSuccess; otherwise the outer config decides
		// between a no-connection error, when it has a predefined project, and onSuccess(null).
		val wrapAndForward =
			Consumer { success: Configuration ->
				if (success!!.hasLoadedPredefinedProject()) {
					onSuccess(success.predefinedProject()!!.loadedProject)
				} else {
					if (config!!.predefinedProject() != null) onError.accept(SimpleMessageException("No connection when trying to download predefined project file")) else onSuccess(
						null
					)
				}
			}
		if (config!!.predefinedProject() != null) {
			subsManager.start(
				"ProjectDownload",
				PredefinedProjectLoad(
					config,
					wrapAndForward,
					errorLogger,
					subsManager
				)
			)
		} else {
			wrapAndForward.accept(config)
		}
	}

	/**
	 * Submits a report for each error, then forwards the same throwable to the wrapped handler.
	 */
	class ProjectErrorHandler(private val externalHandler: Consumer<Throwable>) :
		Consumer<Throwable> {
		override fun accept(err: Throwable) {
			var displayText: Strings? = null
			val errorReport =
				ReportConfig(ReportVisibility.DISPLAYED, err)
			// Matches exact runtime classes, so subclasses get no display text and the report gets
			// no tag.
			when (err.javaClass) {
				InvalidStateException::class.java -> {
					displayText =
						Strings.ERROR_PROJECT_VERSION_NEEDS_APP_UPDATE
					// Shown to the user but marked not reportable.
					errorReport.reportable = false
				}
				ArgumentException::class.java -> displayText =
					Strings.ERROR_PROJECT_VERSION_UNREADABLE
				DetailedException::class.java -> displayText =
					Strings.ERROR_PROJECT_INVALID
			}
			if (displayText != null) errorReport.tag =
				Model.instance().text(displayText)
			AppController.getAppImplementation().submitReport(errorReport)
			externalHandler.accept(err)
		}

	}
}
