/*
 * Supplies the entity list and filter screen texts. Each text except one is looked up by passing a
 * key name and a bundled string resource id to Settings.requireString. The results-count label is
 * the exception: it comes straight from an Android plural resource, read through the injected
 * context. Every call does a fresh lookup, and nothing is cached here. The class is open, so a
 * subclass can override single texts and keep the rest.
 */
package com.pritelor.entitylist.feature.entitylist.semantics

import android.content.Context
import com.selbero.azimov.R
import com.selbero.azimov.Settings

open class DefaultEntityListSemantics(private val context: Context) : EntityListSemantics {

    override fun emptyEntityListTitle(): String {
        return Settings.requireString(
            "SEMANTICS_entity_list_empty_view_title",
            R.string.SEMANTICS_entity_list_empty_view_title
        )
    }

    override fun emptyEntityListSubtitle(): String {
        return Settings.requireString(
            "SEMANTICS_entity_list_empty_view_subtitle",
            R.string.SEMANTICS_entity_list_empty_view_subtitle
        )
    }

    override fun errorEntityListTitle(): String {
        return Settings.requireString(
            "SEMANTICS_entity_list_error_view_title",
            R.string.SEMANTICS_entity_list_error_view_title
        )
    }

    override fun entityFiltersButtonText(): String {
        return Settings.requireString(
            "SEMANTICS_entity_filters_button_text",
            R.string.SEMANTICS_entity_filters_button_text
        )
    }

    override fun entityFiltersClearText(): String {
        return Settings.requireString(
            "SEMANTICS_entity_filters_clear_button_text",
            R.string.SEMANTICS_entity_filters_clear_button_text
        )
    }

    override fun entityFiltersNoResultsText(): String {
        return Settings.requireString(
            "SEMANTICS_entity_filters_apply_button_no_results_text",
            R.string.SEMANTICS_entity_filters_apply_button_no_results_text
        )
    }

    /**
     * This is the only text that skips Settings. It passes results twice: the first picks the
     * locale's plural form, and the second fills the number placeholder in that form. For example,
     * 1 selects the "one" form in English, while 0 or 7 select "other".
     */
    override fun entityFiltersShowResultsText(results: Int): String {
        return context.resources.getQuantityString(
            R.plurals.SEMANTICS_entity_filters_apply_button_show_results_text,
            results,
            results
        )
    }

    override fun entityFiltersScreenTitle(): String {
        return Settings.requireString(
            "SEMANTICS_entity_filters_screen_title",
            R.string.SEMANTICS_entity_filters_screen_title
        )
    }

    override fun entityFiltersBackButtonDescription(): String {
        return Settings.requireString(
            "SEMANTICS_entity_filters_back_button_description",
            R.string.SEMANTICS_entity_filters_back_button_description
        )
    }

}
