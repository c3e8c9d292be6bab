/*
 * Holds only a functional interface, so a Kotlin or Java lambda can serve as the factory.
 */
package app.fragments

import androidx.fragment.app.Fragment

/**
 * Loading of fragments on demand (as the drawer does for its entries).
 */
object FragmentLoader {
    /** Makes the fragment to show, when it is asked for. */
    fun interface FragmentFactory {
        fun call(): Fragment
    }
}
