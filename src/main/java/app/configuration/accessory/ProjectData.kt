/*
 * Stores, loads and deletes projects through the project store and the entity's other services.
 * saveProject writes the project row first, then links its environment's captures and basic
 * configurations to the returned id, and saves tags last. Loading goes through readProject for the
 * basic columns of one cursor row, then fillProject for captures, configurations and tags;
 * getProjectById and fetchProjects both chain these two steps. fillProject drops projects it
 * cannot complete from the list it fills and gathers their ids for projectDeletions.
 * streamProjects and projectDeletions wrap these blocking calls in Flowables that run on the
 * computation scheduler once subscribed.
 */
package app.configuration.accessory

import app.catalog.tasks.ServerCaptureData
import app.catalog.tasks.VersionCache
import app.configuration.accessory.lines.LinesSaveService
import app.configuration.accessory.lines.UserCaptureReader
import app.configuration.accessory.lines.WhitePageCaptureReader
import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.data.db.DbCursor
import app.data.db.EntityTask
import app.configuration.bridge.DateFormats
import app.configuration.bridge.ResultCollector
import app.documents.cache.DocumentCache
import app.errors.DetailedException
import app.storage.repo.ProjectStore
import app.text.util.CommonUtils
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.project.EnvironmentType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.sql.SQLDataException
import java.text.ParseException

/**
 * Most store access goes through the DataLayer handed to EntityTask, either through
 * entity.provider or through the entity's services.
 */
class ProjectData(entity: DataLayer) : EntityTask(entity) {
    /**
     * Re-read from the entity on each access; this class keeps no loader of its own.
     */
    val configurationData: ConfigurationLoader
        get() = this.entity.configurationLoader()

    fun saveProject(
        project: Project,
        generateProjects: Boolean,
        forceNew: Boolean = false,
    ) {
        // The store returns the row id that every later link in this method uses. The project
        // object itself only receives this id through setId further down, so it keeps its old id
        // while captures and configurations are linked.
        val id = projectQuery().saveProject(project, generateProjects, forceNew)
        val lineSaveService = this.entity.linesSaveService()
        val environmentManager =
            project.environment()
        // Links the saved project to the captures of its environment
        when (environmentManager.type().ordinal) {
            // For ordinal 1 the room's configuration is inserted first, and its new id is paired
            // with the project id. An empty room links nothing.
            1 -> {
                val room = environmentManager.room()
                if (!room.isEmpty) {
                    lineSaveService.captureStore().updateCaptureIds(
                        listOf(
                            Pair2(
                                id,
                                lineSaveService.entity.configurationLoader().configurationDao().insertConfiguration(
                                    environmentManager.room().configuration(),
                                ),
                            ),
                        ),
                    )
                }
            }

            2 -> {
                val serverCapture = environmentManager.serverCaptures()
                if (!serverCapture.isEmpty) {
                    // Pairs the project id with the id of the server capture that is already
                    // stored; no capture row is written here.
                    val insertCaptureIds = lineSaveService.captureStore().insertCaptureIds(
                        listOf(
                            Pair2(
                                id,
                                environmentManager.serverCaptures().capture()!!.id(),
                            ),
                        ),
                    )
                    // An empty result or a negative first id counts as a failed link. The save
                    // then stops with DetailedException, after the project row has already been
                    // written.
                    if (insertCaptureIds.isEmpty() || insertCaptureIds[0].toLong() < 0) {
                        throw DetailedException("Cannot link server capture")
                    }
                }
            }

            // Ordinal 3 may save both user and white-page captures, and each kind is skipped when
            // empty. Only the single white-page capture returned by capture() is saved, wrapped in
            // a set.
            3 -> {
                val userCaptures = environmentManager.userCaptures()
                if (!userCaptures.isEmpty) {
                    lineSaveService.saveCapture(
                        BaseCapture.CaptureType.USER,
                        environmentManager.userCaptures().all(),
                        id,
                    )
                }
                val whitePageCaptures = environmentManager.whitePageCaptures()
                if (!whitePageCaptures.isEmpty) {
                    lineSaveService.saveCapture(
                        BaseCapture.CaptureType.WHITEPAGE,
                        setOf(
                            environmentManager.whitePageCaptures()
                                .capture()!!,
                        ),
                        id,
                    )
                }
            }

            // Same white-page handling as the ordinal 3 branch, without user captures. Any other
            // ordinal links no captures.
            4 -> {
                val whitePageCaptures2 = environmentManager.whitePageCaptures()
                if (!whitePageCaptures2.isEmpty) {
                    lineSaveService.saveCapture(
                        BaseCapture.CaptureType.WHITEPAGE,
                        setOf(
                            environmentManager.whitePageCaptures()
                                .capture()!!,
                        ),
                        id,
                    )
                }
            }
        }
        // Each basic configuration is inserted as a new row. The collected ids are then attached
        // to the project in one addProjectItems call, in the order of basicConfigurations().
        val arrayList = ArrayList<Long>()
        for (configuration in project.basicConfigurations()) {
            arrayList.add(this.configurationData.configurationDao().insertConfiguration(configuration))
        }
        projectQuery().addProjectItems(id, arrayList)
        project.setId(id)
        // Example: generateProjects true with forceNew false marks the project as saved for the
        // user. With forceNew true the flag is left as it was.
        if (generateProjects && !forceNew) {
            project.setSavedForUser()
        }
        // Tags are saved last, after setId, so they are written against the new id.
        this.entity.tags().saveTags(project)
    }

    /**
     * Returns a cold Flowable, so nothing is deleted until it is subscribed. Deletion then runs on
     * the computation scheduler and emits deleteProject's result for each id, in list order.
     */
    fun projectDeletions(list: List<Long>): Flowable<Long> {
        val create = Flowable.create(
            { emitter: FlowableEmitter<Long> ->
                try {
                    for (next in list) {
                        // Checked before each deletion so that a cancelled subscriber stops any
                        // further deletes. Ids deleted before the cancel stay deleted.
                        if (emitter.isCancelled) {
                            break
                        }
                        emitter.onNext(
                            projectQuery()
                                .deleteProject(next),
                        )
                    }
                    if (!emitter.isCancelled) {
                        emitter.onComplete()
                    }
                } catch (e: Exception) {
                    // The first failure ends the stream with onError, and the remaining ids are
                    // not deleted.
                    emitter.onError(e)
                }
            },
            BackpressureStrategy.BUFFER,
        ).subscribeOn(Schedulers.computation())
        return create
    }

    /**
     * Deletes the projects of [list], on the calling thread.
     */
    fun deleteProjects(list: List<Long>) {
        for (next in list) {
            projectQuery().deleteProject(next)
        }
    }

    /**
     * Builds a Project from a fixed column order: 0 id, 1 name, 2 last update date, 3 environment
     * type, 4 photo. Returns null, after deleting the row, when the date cannot be parsed.
     */
    fun readProject(cursor: DbCursor, forceUnsaved: Boolean): Project? {
        val project: Project = Project()
        project.setId(cursor.getLongOrZero(0))
        // The saved-for-user flag depends on whether the store holds any projects at all, not on
        // this row. forceUnsaved skips the check.
        if (!forceUnsaved && this.projectQuery().hasProjects()) {
            project.setSavedForUser()
        }
        try {
            project.setName(cursor.getStringOrEmpty(1))
            project.setLastUpdateDate(
                DateFormats.parseDbDate(
                    cursor
                        .getStringOrEmpty(2),
                ),
            )
            project.environment().setType(EnvironmentType.fromValue(cursor.getStringOrEmpty(3)))
            // Column 4 is read with getString rather than a default-returning getter, so the photo
            // can stay null.
            project.setPhoto(cursor.getString(4))
            return project
        } catch (e: ParseException) {
            this.projectQuery()
                .deleteProject(project.id())
            return null
        }
    }

    /**
     * Completes each project in place with captures, configurations and tags, and removes from
     * list every project that could not be completed. Example: two Project objects with id 7 share
     * one map entry, so a failed capture load for either one removes both.
     */
    fun fillProject(list: MutableList<Project>) {
        // Projects grouped by id, so that every copy receives its configurations
        val hashMap: HashMap<Long, MutableList<Project>> = HashMap()
        for (next in list) {
            var list2: MutableList<Project>? = hashMap[next.id()]
            if (list2 == null) {
                list2 = ArrayList()
                hashMap[next.id()] = list2
            }
            list2.add(next)
        }
        val linesService: LinesSaveService = this.entity.linesSaveService()
        // Ids of the projects that could not be loaded completely
        val arrayList = ArrayList<Long>()
        for (project in list) {
            val isSatisfied: Boolean
            val environmentType = project.environment().type()
            val environmentType2: EnvironmentType = EnvironmentType.ROOM_3D
            // Only ROOM_3D projects need a stored configuration for their capture. A missing
            // capture row, a null configuration or a SQLDataException each counts as incomplete.
            if (environmentType != environmentType2) {
                isSatisfied = true
            } else {
                // The cursor's first column holds the configuration id, and only the first row is
                // used.
                val cursor = linesService.captureStore().loadCapture(project.id())
                isSatisfied = cursor.use {
                    if (cursor.moveToNext()) {
                        try {
                            val configuration =
                                linesService.entity.configurationLoader()
                                    .loadConfigurationById(
                                        cursor.getLongOrZero(0),
                                    )
                            if (configuration != null) {
                                project.addConfiguration(configuration)
                                true
                            } else {
                                false
                            }
                        } catch (expr: SQLDataException) {
                            false
                        }
                    } else {
                        false
                    }
                }
            }
            var serverCapture: ServerCapture? = null
            var isSatisfied2 = true
            // For SERVER_CAPTURE the capture id is read from the link first, then the capture
            // itself is loaded. A missing link row, a null id or no matching capture row each
            // marks the project incomplete.
            if (project.environment().type() == EnvironmentType.SERVER_CAPTURE) {
                val cursor2 = linesService.captureStore()
                    .observeCapture(project.id())
                val valueOf: Long? = cursor2.use {
                    if (cursor2.moveToNext()) {
                        cursor2.getLongOrNull(0)
                    } else {
                        null
                    }
                }
                if (valueOf != null) {
                    val serverCaptureData =
                        linesService.entity.get(DataType.SERVER_CAPTURES) as ServerCaptureData
                    val cursor3 = serverCaptureData.entity.provider.getSqlRegistry()
                        .serverCaptures()
                        .selectCaptures(
                            valueOf.toLong(),
                            null,
                            SortingOrder.NAME_ASC,
                        )
                    serverCapture = cursor3.use {
                        if (cursor3.moveToNext()) {
                            // The capture is read with no extra items and fresh temporary data.
                            serverCaptureData.readCapture(cursor3, emptyList(), ServerCapture.ServerCaptureTempData())
                        } else {
                            null
                        }
                    }
                }
                if (serverCapture == null) {
                    isSatisfied2 = false
                } else {
                    project.environment().serverCaptures().set(serverCapture)
                }
            }
            // Both checks have already run, so the project is kept only if every check for its
            // type passed.
            val environmentLoaded = isSatisfied2 and isSatisfied
            // A DetailedException while reading user captures marks the project incomplete. Other
            // exceptions propagate out of fillProject.
            val isSatisfied3: Boolean = if (project.environment().type() === EnvironmentType.USER_CAPTURE) {
                try {
                    project.environment().userCaptures().add(
                        linesService
                            .captureCollection(
                                project,
                                BaseCapture.CaptureType.USER,
                                UserCaptureReader,
                            ),
                    )
                    true
                } catch (e3: DetailedException) {
                    false
                }
            } else {
                true
            }
            // White-page projects need exactly one capture; a list of 0 or 2 captures marks the
            // project incomplete.
            val isSatisfied4: Boolean = if (project.environment().type() === EnvironmentType.WHITEPAGE_CAPTURE) {
                val rawList =
                    try {
                        linesService.captureCollection(
                            project,
                            BaseCapture.CaptureType.WHITEPAGE,
                            WhitePageCaptureReader,
                        )
                    } catch (e: Exception) {
                        // On failure the white-page holder is cleared before the exception is
                        // rethrown. The exception then leaves fillProject, and the remaining
                        // projects are not filled.
                        project.environment().whitePageCaptures().clear()
                        throw e
                    }
                val arrayList2 =
                    rawList as ArrayList<WhitePageCapture>
                try {
                    if (arrayList2.size == 1) {
                        project.environment().whitePageCaptures().set(arrayList2[0])
                        true
                    } else {
                        false
                    }
                } catch (e2: Exception) {
                    project.environment().whitePageCaptures().clear()
                    throw e2
                }
            } else {
                true
            }
            if (!(environmentLoaded and isSatisfied3 and isSatisfied4)) {
                arrayList.add(project.id())
            }
        }
        // Removal goes through the id map, so every object with a failed id leaves list, not only
        // the one that was checked.
        for (idToDelete in arrayList) {
            val list2: MutableList<Project> = hashMap[idToDelete]!!
            list.removeAll(list2)
        }
        // Tags are loaded only for the projects still in list.
        this.entity.tags().loadTags(list, LocalTagRepository.TagMode.FILL)
        // keys still holds the ids of projects removed above, so their configuration links are
        // queried too.
        val keys: Set<Long> =
            hashMap.keys
        val arrayList2 = ArrayList<Pair<Long, Long>>()
        // Each row pairs a configuration id (column 0) with its project id (column 1). The rows
        // are gathered into memory, and the cursor is closed before any configuration is loaded.
        val cursor4 = this.projectQuery().loadProjects(keys)
        cursor4.use {
            while (cursor4.moveToNext()) {
                arrayList2.add(
                    Pair(
                        cursor4.getLongOrZero(0),
                        cursor4.getLongOrZero(
                            1,
                        ),
                    ),
                )
            }
        }
        for (pair in arrayList2) {
            var configuration2: Configuration?
            var loadFailed = true
            // loadFailed tells an exception apart from a null result. Only a SQLDataException
            // drops the project; a null configuration just leaves it without that item.
            try {
                configuration2 = configurationData.loadConfigurationById(pair.first)
                loadFailed = false
            } catch (e8: SQLDataException) {
                configuration2 = null
            }
            val longValue2 = pair.second
            if (configuration2 != null) {
                val list3: MutableList<Project> = hashMap[longValue2]!!
                val size = list3.size
                var i = 0
                // The first project of a group receives the loaded instance, and each further one
                // receives its own copy().
                while (i < size) {
                    if (i == 0) {
                        list3[i].addConfiguration(configuration2)
                    } else {
                        list3[i].addConfiguration(configuration2.copy())
                    }
                    i++
                }
            } else if (loadFailed) {
                // The id joins the others already queued for deletion.
                arrayList.add(longValue2)
                val list4: MutableList<Project> = hashMap[longValue2]!!
                list.removeAll(list4)
            }
        }
        // The configurations of the remaining projects, as returned by allConfigurations(), are
        // passed to prepareConfigurations in one call.
        val arrayList4 = ArrayList<Configuration>()
        for (project2 in list) {
            arrayList4.addAll(project2.allConfigurations())
        }
        configurationData.prepareConfigurations(arrayList4)
        // The Flowable is only built and never subscribed, so no project is deleted from here.
        if (arrayList.isNotEmpty()) {
            projectDeletions(arrayList)
        }
    }

    fun getProjectById(id: Long): Project? {
        // Searches by id with both flags false and no search object, then reads only the first
        // row. Returns null when no row matches.
        val cursor = this.projectQuery().searchProjects(
            false,
            false,
            id,
            null,
        )
        val project: Project? = cursor.use {
            if (!cursor.moveToNext()) {
                null
            } else {
                (DataLayer.instance!!.get(DataType.PROJECTS) as ProjectData)
                    .readProject(cursor, false)
            }
        }
        // The object is returned as read, whether or not fillProject kept it in the temporary
        // one-element list.
        if (project != null) {
            fillProject(mutableListOf(project))
        }
        return project
    }

    fun streamProjects(
        generateProjects: Boolean,
        projectSearch: ProjectSearch?,
    ): Flowable<Project> {
        // Cold Flowable that runs fetchProjects on the computation scheduler once subscribed. It
        // passes its emitter, so results are pushed to the subscriber rather than returned.
        return Flowable.create(
            {
                emitter: FlowableEmitter<Project> ->
                this.fetchProjects(
                    emitter,
                    generateProjects,
                    projectSearch,
                )
            },
            BackpressureStrategy.BUFFER,
        ).subscribeOn(Schedulers.computation())
    }

    fun fetchProjects(
        flowableEmitter: FlowableEmitter<in Project>?,
        generateProjects: Boolean,
        projectSearch: ProjectSearch?,
    ): List<Project> {
        // Stays empty when an emitter is given, because results then go to the emitter.
        var result: List<Project> = ArrayList()
        val cursor: DbCursor =
            this.projectQuery().searchProjects(
                generateProjects,
                false,
                null,
                projectSearch,
            )
        cursor.use {
            try {
                val collector = ResultCollector<Project>(10)
                collector.withCursor(cursor)
                // Only activated predefined fields whose predefined ordinal is 3 are checked,
                // against project.totalPrice, and the first failing field rejects the project. A
                // null search accepts every project.
                collector.filter = { project: Project ->
                    var isValid = true
                    if (projectSearch != null) {
                        for (next in projectSearch.activatedPredefinedFields()) {
                            val predefined = next.predefined
                            if (predefined != null &&
                                predefined.ordinal == 3
                            ) {
                                if (!next.isValid(project.totalPrice)) {
                                    isValid = false
                                    break
                                }
                            }
                        }
                    }
                    isValid
                }
                // readProject and fillProject are handed to the collector as its row reader and
                // batch step, the same pair getProjectById calls directly.
                collector.fallbackExtractor = { dataResult: DbCursor -> this.readProject(dataResult, false) }
                collector.onBatch = this::fillProject
                if (flowableEmitter != null) {
                    collector.subscriber = flowableEmitter
                    collector.collect()
                } else {
                    result = collector.collect()
                }
                // onComplete is skipped after cancellation, since no subscriber is listening any
                // more.
                if (flowableEmitter != null && !flowableEmitter.isCancelled) {
                    flowableEmitter.onComplete()
                }
            } catch (e: Exception) {
                // Errors go to the emitter when there is one. Without an emitter they are only
                // printed, and the empty initial list is returned.
                if (flowableEmitter != null) {
                    flowableEmitter.onError(e)
                } else {
                    e.printStackTrace()
                }
            }
        }
        return result
    }

    fun saveFinishedProject(
        finishedProject: Project,
        project: Project?,
        newProject: Boolean,
    ): Project? {
        val versionData = this.entity.get(DataType.VERSION) as VersionCache
        // Acts only when the cart is enabled. Returns the new copy when newProject is true, and
        // null in every other case.
        if (versionData.isCartEnabled()) {
            val isSaved = finishedProject.isSaved()
            if (newProject) {
                val copy: Project = finishedProject.copy()
                // The copy is prepared using the finished project's saved state. An unsaved
                // finished project also passes its photo path on to the copy.
                copy.prepareForCreation(isSaved, isSaved, false)
                if (!isSaved) {
                    copy.setPhoto(finishedProject.photo())
                }
                saveProject(copy, true, false)
                return copy
            }
            // Otherwise the finished photo replaces the photo of an existing, saved project; an
            // unsaved or null project is left untouched.
            if (project != null && project.isSaved()) {
                val photo = project.photo()
                if (finishedProject.photo() != null) {
                    val str: String?
                    if (isSaved) {
                        str = DocumentCache.copyFile(
                            finishedProject.photo()
                                ?: throw NullPointerException(),
                            File(
                                DocumentCache.cacheDirectory(
                                    DirectoryType.PROJECT_SCREENSHOT,
                                ),
                                CommonUtils.newJpgFileName(),
                            ).absolutePath,
                        )
                    } else {
                        str = finishedProject.photo()
                    }
                    if (str != null) {
                        project.setPhoto(str)
                        persistProject(project)
                        // The old photo is deleted only after the project row has been updated to
                        // the new path.
                        DocumentCache.deleteIfExists(photo)
                    }
                }
            }
        }
        return null
    }

    fun projectQuery(): ProjectStore {
        // Fetched from the provider on each call rather than stored in this class.
        return this.entity.provider
            .getPreferences()
            .projects()
    }

    fun persistProject(project: Project) {
        // The project update and the tag save run inside one transaction of the preferences
        // provider.
        this.entity.provider.getPreferences()
            .runInTransaction(
                {
                    projectQuery().updateProject(project)
                    entity.tags().saveTags(project)
                },
            )
    }
}
