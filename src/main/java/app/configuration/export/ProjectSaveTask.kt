/*
 * When invoked, wraps the stored project in Single.just and subscribes the export and error
 * consumers to it. No scheduler is applied, so the export runs on the thread that invokes the
 * task, before invoke returns its Disposable.
 */
package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

class ProjectSaveTask: () -> Disposable {
    val presenter: ScriptController
    val view: ConfiguratorHost
    val project: Project

    constructor( presenter: ScriptController, view: ConfiguratorHost, project: Project) {
        this.presenter = presenter
        this.view = view
        this.project = project
    }

    override fun invoke(): Disposable =
        Single.just(project)
            .subscribe(
                ProjectExportConsumer<Any>(this),
                ProjectExportErrorConsumer<Any>(this)
            )
}
