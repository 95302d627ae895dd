package com.pritelor.library.feature.filters.domain

import com.pritelor.library.feature.schedule.api.domain.model.PageType
import com.pritelor.library.feature.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.semantics.ScheduleSemantics
import org.json.JSONArray

/**
 * The easy filters of the schedule (category chips above the list) and the public/private options
 * of My Agenda, both configured as JSON lists of {"id", "name"} objects.
 */
open class ScheduleEasyFiltersUseCase(
    protected val config: ScheduleConfig,
    val semantics: ScheduleSemantics,
) {
    data class FilterIdAndName(val id: String, val name: String, val page: String? = null)

    /** The names of My Agenda's public/private options, in order. */
    open val scheduleShowList: List<String>
        get() = jsonToFilterNameAndIds(config.scheduleMyAgendaShowAllOrder()).map { it.name }

    /** The public/private selector is shown when at least two options are configured. */
    open val isPublicPrivateShowSelectorEnabled: Boolean
        get() = scheduleShowList.size > 1

    /** Parses a JSON list of {"id", "name", "page"?}; entries without an id are skipped. */
    open fun jsonToFilterNameAndIds(json: String): List<FilterIdAndName> = try {
        val array = JSONArray(json)
        (0 until array.length()).mapNotNull { index ->
            val item = array.optJSONObject(index) ?: return@mapNotNull null
            val id = item.optString("id").takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            FilterIdAndName(id, item.optString("name", id), item.optString("page").takeIf { it.isNotEmpty() })
        }
    } catch (e: org.json.JSONException) {
        emptyList()
    }

    /** The easy filters of a tab: those with no page or with the tab's urlType. */
    open fun getScheduleEasyFiltersListByPageType(pageType: PageType): List<FilterIdAndName> =
        jsonToFilterNameAndIds(config.scheduleEasyFilters()).filter { it.page == null || it.page == pageType.urlType }
}
