/*
 * Turns a schedule navigation URI into an initializer holding an optional page value and a
 * category filter. The filter ID is derived from the category list, so the same categories listed
 * in any order produce the same ID.
 */
package com.pritelor.library.feature.schedule.view.init

import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.pritelor.library.feature.schedule.api.data.model.ScheduleFilter

class DefaultScheduleNavParser : ScheduleNavParser {

    companion object {
        const val TAG = "DefaultScheduleNavParser"

        @VisibleForTesting const val PAGE_QUERY_PARAMETER = "page"
        @VisibleForTesting const val CATEGORY_IDS_QUERY_PARAMETER = "category_ids"
        @VisibleForTesting const val FILTER_ID_PREFIX = "$CATEGORY_IDS_QUERY_PARAMETER="
    }

    override fun parseNavUri(uri: Uri): ScheduleInitializer {
        val page = uri.getQueryParameter(PAGE_QUERY_PARAMETER)

        // For example, `a, b` becomes `[a, b]`. Empty entries are kept, and a missing parameter
        // gives null.
        val categoryIds = uri.getQueryParameter(CATEGORY_IDS_QUERY_PARAMETER)?.split(",")?.map {
            it.trim()
        }

        val filterId = generateFilterId(categoryIds)

        return DefaultScheduleInitializer(page, ScheduleFilter(filterId, categoryIds))
    }

    /**
     * The IDs are sorted before joining, so `b,a` and `a,b` both give `category_ids=a,b`. A null
     * list interpolates as `category_ids=null`.
     */
    private fun generateFilterId(categoryIds: List<String>?): String {
        val ids = categoryIds?.sorted()?.joinToString(",")

        return "${CATEGORY_IDS_QUERY_PARAMETER}=$ids"
    }
}
