/*
 * Turns a list of child categories into a reactive stream of what the catalog grid shows under
 * them. The two furniture mappers ask the data layer's furniture store to observe the categories
 * with the screen's parametric values and a displayable rule; they differ only in the search
 * passed and whether rooms are kept. The capture mapper builds a capture filter from the
 * categories' ids and asks the server-captures store for the matching captures. Every mapper reads
 * the DataLayer singleton when it is applied, so the data layer must be set up before the stream
 * runs.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import app.catalog.tasks.FurnitureLoader
import app.catalog.tasks.ServerCaptureData
import app.data.db.DataLayer
import com.talrerel.quadenix.common.CaptureFilter
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import org.reactivestreams.Publisher

/**
 * Maps the child categories of a list to their furniture, rooms included, with the parametric
 * values of [fragment]'s catalog screen and no search.
 */
class CategoriesMapper(
    private val fragment: CatalogCategoryChildFragment,
    private val displayableRule: FurnitureLoader.DisplayableRule
) : Function<List<Category>, Publisher<Furniture>> {
    /**
     * The parametric values are read on each call, so every new list of categories gets the
     * screen's current values, not those at construction.
     */
    override fun apply(categories: List<Category>): Publisher<Furniture> =
        DataLayer.instance!!.furnitures().observeByCategories(
            categories,
            null,
            fragment.controller2.parametricInformation(),
            displayableRule,
            FurnitureLoader.RoomRule.INCLUDE_ROOMS
        )
}

/**
 * Maps the child categories of a search to the furniture the search finds in them; rooms are left
 * out of search results.
 */
class SearchResultsMapper(
    private val fragment: CatalogCategoryChildFragment,
    private val search: FurnitureSearch?,
    private val displayableRule: FurnitureLoader.DisplayableRule
) : Function<List<Category>, Publisher<Furniture>> {
    /**
     * The search may be null, and it is passed on unchanged.
     */
    override fun apply(categories: List<Category>): Publisher<Furniture> =
        DataLayer.instance!!.furnitures().observeByCategories(
            categories,
            search,
            fragment.controller2.parametricInformation(),
            displayableRule,
            FurnitureLoader.RoomRule.EXCLUDE_ROOMS
        )
}

/**
 * Maps the child categories of a list to the server captures linked to any of them, sorted as
 * their catalog sorts captures; they follow the furniture in the list.
 */
class CategoryListMapper private constructor() : Function<List<Category>, Publisher<ServerCapture>> {
    override fun apply(categories: List<Category>): Publisher<ServerCapture> {
        // An empty list gives a stream that completes at once. It also avoids the categories[0]
        // read below, which would throw on an empty list.
        if (categories.isEmpty()) return Flowable.empty()
        // The sort order of the whole filter comes from the first category's catalog, so the
        // categories are taken to share one catalog. Duplicate ids collapse in the set: ids 4, 7,
        // 4 give {4, 7}.
        val filter = CaptureFilter(categories.map { it.id() }.toSet(), categories[0].catalog().sorting().captures)
        // The cast expects a ServerCaptureData registered under SERVER_CAPTURES; any other type
        // throws a ClassCastException here.
        return (DataLayer.instance!!.get(DataLayer.DataType.SERVER_CAPTURES) as ServerCaptureData).capturesOf(filter)
    }

    /**
     * One shared instance serves every caller, since the mapper holds no state; the private
     * constructor keeps callers on it.
     */
    companion object {
        @JvmField
        val INSTANCE = CategoryListMapper()
    }
}
