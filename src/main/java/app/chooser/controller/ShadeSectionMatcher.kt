/*
 * Predicate that keeps a chooser entry only when the shade search output matches its itemId as a
 * section.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserEntry
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.functions.Predicate

class ShadeSectionMatcher<T : Any>(val output: ShadeSearch.ShadeSearchOutput) : Predicate<T> {
    override fun test(t: T) = output.matchesSection((t as ChooserEntry).itemId)
}
