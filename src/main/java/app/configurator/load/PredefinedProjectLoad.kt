package app.configurator.load

import app.analytics2.AppController
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import p1.b.a.b.c0
import p1.b.a.c.c
import p1.b.a.e.f

class PredefinedProjectLoad(
	private val configuration: Configuration,
	val onSuccess: f<Configuration?>,
	val onError: f<Throwable>,
	subscriptions: Subscriptions
) : () -> c {
	/**
	 * With a predefined project, loading runs on the p1.b.a.j.a.b scheduler and is observed on the
	 * app scheduler; without one, the configuration is emitted as it is.
	 */
	override fun invoke(): c {
		val project = configuration.predefinedProject()
		val proj = if (project != null) {
			val prodotto: c0<Configuration?> =
				c0.h<Configuration?>(
					PredefinedProjectCallable(
						project,
						configuration
					)
				).n(p1.b.a.j.a.b).k(
					AppController.appImplementation
						.appScheduler
				)
			prodotto
		} else {
			c0.i(configuration)
		}
		return proj.l(
			ConfigurationForwarder(this),
			ErrorForwarder(this)
		)
	}
}
