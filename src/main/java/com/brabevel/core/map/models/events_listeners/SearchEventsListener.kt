package com.brabevel.core.map.models.events_listeners

import com.brabevel.core.analytics.model.PTRPoiEventOrigin
import com.brabevel.core.management.PTRListener
import com.brabevel.core.management.models.Site
import com.brabevel.core.map.models.PTRSearchAction
import com.brabevel.core.map.models.PTRSearchLayoutState
import com.brabevel.core.map.models.PoiDetailsModel
import com.brabevel.core.map.viewmodels.search.SearchItemViewModel
import com.brabevel.core.poi.models.PoiCategory

/**
 * Every callback has an empty default body, so an implementer overrides only the events it needs
 * and ignores the rest. Callers should prefer onSearchEventForPoiWithOrigin, since
 * onSearchRowEvent and onSearchEventForPoi are deprecated and may stop being called. Callers that
 * omit the origin report it as PTRPoiEventOrigin.Unknown, so listeners must accept Unknown as a
 * valid value.
 */
interface SearchEventsListener: PTRListener {
    /**
     *   Use when a specific site was reached.
     *   @param site                  the site affected.
     */
    fun onSearchEventSearchReady(site: Site) {}

    /**
     *   Use when an input on the search bar was made.
     *   @param searchInput           the search input.
     */
    fun onSearchInput(searchInput: String) {}


    /**
     *   Use when a specific POI category was selected.
     *   @param selectedCategory    the selected POI category.
     */
    fun onSearchEventPoiCategorySelected(selectedCategory: PoiCategory) {}

    /**
     *   Use when a specific POI row was selected on the search bar.
     *   @param poiViewModel            the selected POI.
     */
    @Deprecated(message = "This is deprecated as of version v8.5", replaceWith = ReplaceWith(expression = "onSearchEventForPoi"))
    fun onSearchRowEvent(poiViewModel: SearchItemViewModel.PoiViewModel) {}

    /**
     *   Use when a specific POI row was selected on the search bar.
     *   @param action             the search action that occured.
     *   @param poiDetailsModel    the selected POI.
     */
    @Deprecated(message = "This method will be removed in the future versions. Please use [onSearchEventForPoiWithOrigin] instead.", replaceWith = ReplaceWith(expression = "onSearchEventForPoiWithOrigin"))
    fun onSearchEventForPoi(action: PTRSearchAction, poiDetailsModel: PoiDetailsModel) {}

    /**
     *   Use when a specific POI row was selected on the search bar.
     *   @param action             the search action that occured.
     *   @param poiDetailsModel    the selected POI.
     *   @param origin             the POI event origin.
     */
    fun onSearchEventForPoiWithOrigin(action: PTRSearchAction, poiDetailsModel: PoiDetailsModel, origin: PTRPoiEventOrigin = PTRPoiEventOrigin.Unknown) {}

    /**
     *   Use when the search view layout state has changed.
     *   @param layoutState        the new state of the layout.
     */
    fun onSearchEventLayoutStateChange(layoutState: PTRSearchLayoutState) {}
}
