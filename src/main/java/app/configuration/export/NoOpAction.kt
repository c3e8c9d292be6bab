/*
 * Completion action that does nothing, used where only errors need handling.
 */
package app.configuration.export

import io.reactivex.rxjava3.functions.Action

val NoOpAction = Action {}
