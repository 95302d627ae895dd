package com.pritelor.screen.search.results.intent

/**
 * What the search results list asks of its view model.
 */
sealed class SearchListIntent {
    /** Show the list as loading (the first intent). */
    object Loading : SearchListIntent()

    /** Show the list as empty. */
    object Empty : SearchListIntent()

    /** Search for [input] among the objects of [types]. */
    data class LoadSearchResults(val input: String, val types: List<String>) : SearchListIntent()

    /** Remember the list's scroll position (null forgets it). */
    data class UpdateListPosition(val position: Int?) : SearchListIntent()
}
