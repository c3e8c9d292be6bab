/*
 * Holds an optional Timer and TimerTasks keyed by Int.
 */
package app.configurator.load

import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class ScheduledTasks{
	var timer: Timer? = null
	val tasks: HashMap<Int, TimerTask> = HashMap()
}
