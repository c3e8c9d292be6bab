/*
 * Builds the furniture check report away from the calling thread. CatalogLoadTask produces the
 * result buckets, ReportHtmlBuilder turns them into HTML, ReportFileWriter saves the page, and
 * errors go to ReportErrorConsumer.
 */
package app.configuration.export

import app.chooser.controller.ConfiguratorHost
import app.data.db.DataLayer
import app.catalog.tasks.CatalogLoadTask
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ReportGenerationTask: () -> Disposable {

    val presenter: ScriptController
    val view: ConfiguratorHost

    constructor( presenter: ScriptController, view: ConfiguratorHost) {
        this.presenter = presenter
        this.view = view
    }

    override fun invoke(): Disposable =
        Single.fromCallable(CatalogLoadTask(DataLayer.instance!!.furnitures()))
            .subscribeOn(Schedulers.computation())
            .map(ReportHtmlBuilder)
            .subscribe(
                ReportFileWriter<Any>(this),
                ReportErrorConsumer<Any>(this)
            )
}
