package app.configurator

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Keeps [ConfiguratorDelegate] told of the activity in the foreground, which it launches the
 * configurator from, asks permissions with and shows its messages in: registered on the
 * application (`registerActivityLifecycleCallbacks`) when the app is set up.
 */
object ConfiguratorActivityTracker : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        if (activity is AppCompatActivity) ConfiguratorDelegate.setActivity(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        ConfiguratorDelegate.clearActivity(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
