/*
 * A results fragment factory that adds no members of its own.
 */
package com.pritelor.screen.search.results

class AzimovSearchResultsFragmentFactory : SearchResultsFragmentFactory
