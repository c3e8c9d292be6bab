package app.configurator.load

import app.analytics2.AppController
import app.lib.core.shared.logic.tasks.Subscriptions
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

class PredefinedProjectLoad(
	private val configuration: Configuration,
	val onSuccess: Consumer<Configuration>,
	val onError: Consumer<Throwable>,
	subscriptions: Subscriptions
) : () -> Disposable {
	/**
	 * With a predefined project, loading runs on the Schedulers.io() scheduler and is observed on the
	 * app scheduler; without one, the configuration is emitted as it is.
	 */
	override fun invoke(): Disposable {
		val project = configuration.predefinedProject()
		val proj = if (project != null) {
			val prodotto: Single<Configuration> =
				Single.fromCallable<Configuration>(
					PredefinedProjectCallable(
						project,
						configuration
					)
				).subscribeOn(Schedulers.io()).observeOn(
					AppController.getAppImplementation()
						.uiScheduler()
				)
			prodotto
		} else {
			Single.just(configuration)
		}
		return proj.subscribe(
			ConfigurationForwarder(this),
			ErrorForwarder(this)
		)
	}
}
