package com.pritelor.screen.search.results

/**
 * Makes the search results screen's fragment.
 */
interface SearchResultsFragmentFactory
