package app.chooser.controller

import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.functions.Function

/** Sets the result's section ids to the searched shade category ids, or to a single -1 when there are none */
internal class CategoryIdsMapper<T : Any, R : Any>(private val output: ShadeSearch.ShadeSearchOutput) : Function<T, R> {
    @Throws(Exception::class)
    override fun apply(partChooserResult: T): R {
        val partChooserResult1 = partChooserResult as PartChooser.ChooserResult
        // Only categories with the false flag are checked and read.
        if (output.hasCategories(false)) {
            partChooserResult1.sectionIds = output.categoryIds(false)
        } else {
            // A lone -1 stands for no searched shade category.
            partChooserResult1.sectionIds = listOf<Long>(-1L)
        }
        // Returns the same object it received, so the unchecked cast only holds when R is the
        // result type.
        @Suppress("UNCHECKED_CAST")
        return partChooserResult1 as R
    }
}
