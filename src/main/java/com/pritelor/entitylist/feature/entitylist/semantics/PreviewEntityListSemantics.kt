/*
 * Returns fixed English strings for every text. It needs no Context, resources or Settings lookup.
 * That makes it usable wherever an EntityListSemantics is needed but Android resources are
 * unavailable. The values never change between calls.
 */
package com.pritelor.entitylist.feature.entitylist.semantics

class PreviewEntityListSemantics : EntityListSemantics {

    override fun emptyEntityListTitle(): String {
        return "To be announced soon"
    }

    override fun emptyEntityListSubtitle(): String {
        return "Please stay tuned for more updates!"
    }

    override fun errorEntityListTitle(): String {
        return "Error. List Unable to load"
    }

    override fun entityFiltersButtonText(): String {
        return "Filters"
    }

    override fun entityFiltersClearText(): String {
        return "Clear"
    }

    override fun entityFiltersNoResultsText(): String {
        return "No Results"
    }

    /**
     * No pluralization is applied, so a count of 1 gives "Show 1 results", unlike the
     * plural-resource version in DefaultEntityListSemantics.
     */
    override fun entityFiltersShowResultsText(results: Int): String {
        return "Show $results results"
    }

    override fun entityFiltersScreenTitle(): String {
        return "Filters"
    }

    override fun entityFiltersBackButtonDescription(): String {
        return "Back"
    }

}
