/*
 * Each subclass owns one TaskRunner. The runner never disposes what it keeps: it only records
 * subscriptions per category and drops finished ones on the next run of that category.
 */
package app.project

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Base of the classes that work on projects: their database tasks run through [taskRunner],
 * grouped by the category the subclass names them with.
 */
abstract class BaseProjectController {

    protected val taskRunner = TaskRunner()

    /**
     * Starts tasks and keeps the subscriptions of the running ones by category. A new task never
     * cancels an earlier one of its category: every save must reach the database.
     */
    class TaskRunner {
        private val running = HashMap<Any, MutableList<Disposable>>()

        /**
         * Starts [task] (it subscribes and returns its subscription) under [category].
         */
        @Synchronized
        fun run(category: Any, task: () -> Disposable) {
            // Categories are map keys, so equal objects share one list. Example: a list with two
            // disposed subscriptions and one live one holds the live one plus the new one
            // afterwards.
            val tasks = running.getOrPut(category) { ArrayList() }
            // Finished subscriptions read as disposed; they are dropped so the list stays short.
            tasks.removeAll { it.isDisposed }
            tasks.add(task())
        }
    }
}
