// Stand-in for the internal logger of Firebase Crashlytics, which needs keys this project does
// not hold: it keeps in memory the debug messages handed to it.
package com.google.firebase.crashlytics.internal

/**
 * Keeps the debug messages it is given, in order, instead of writing them to the device log.
 */
class Logger {

    /** Debug messages logged, in order. */
    val messages: MutableList<String> = mutableListOf()

    fun d(text: String) {
        messages.add(text)
    }
}
