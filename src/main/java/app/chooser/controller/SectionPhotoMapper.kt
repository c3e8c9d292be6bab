/*
 * Updates a chooser result in place and returns the same object. It fetches the selected items for
 * the result's sections, sets each section configuration's photo from the part with the same
 * section number, and fills sectionIds from the search's categories.
 */
package app.chooser.controller

import app.chooser.controller.PartChooser.ChooserResult
import com.talrerel.quadenix.core.model.interfaces.parts.FurniturePart
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.rxjava3.functions.Function

class SectionPhotoMapper(
    val owner: ShadeSearchOwner,
    val shadeSearch: ShadeSearch.ShadeSearchOutput,
) : Function<Any, Any> {
    override fun apply(searchResult: Any): Any {
        return (searchResult as ChooserResult)
            .also {
                val built = owner.controller.selectedItems(
                    owner.selection,
                    searchResult.sections
                )
                val sectionWithId = searchResult.sections
                // associateBy keeps the last item when two items share a section number.
                val idWithPart = built.associateBy(
                    { item -> item.sectionNumber() },
                    { item -> item.part() },
                )
                // Sections without a configuration are skipped. If no item matches a section
                // number, part is null and the photo is set to null.
                sectionWithId.forEach { two ->
                    two.configuration?.let {
                        @Suppress("RedundantNullableReturnType")
                        val part: FurniturePart? = idWithPart[it.sectionNumber()] as FurniturePart?
                        it.setPhoto(part?.photo())
                    }
                }
                // With no categories, sectionIds becomes the single value -1.
                it.sectionIds = if (shadeSearch.hasCategories(false)) {
                    shadeSearch.categoryIds(false)
                } else {
                    listOf(-1L)
                }
            }
    }
}
