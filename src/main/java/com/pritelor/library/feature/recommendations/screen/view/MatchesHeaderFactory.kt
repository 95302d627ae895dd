/*
 * Builds the optional banner above the matches from the configured header title. The source and
 * object types are passed in so that a subclass can vary the header by list; this base class
 * ignores them.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO
import com.pritelor.library.feature.recommendations.screen.RecommendationsSemantics
import com.pritelor.library.feature.recommendations.screen.view.model.BannerHeaderViewModel

/**
 * Makes the header shown above the matches of a source and object types, or null for none.
 */
open class MatchesHeaderFactory(
    protected val semantics: RecommendationsSemantics
) {

    /** The header's content; hidden when it has no title. */
    open fun header(apiSource: String?, objectTypes: List<ObjectTypeDTO>): BannerHeaderViewModel {
        // A blank or whitespace-only title becomes null, which marks the header hidden.
        val title = semantics.matchesHeaderTitle().takeIf { it.isNotBlank() }
        return BannerHeaderViewModel(title = title, imageUrl = null, isHidden = title == null)
    }

    /**
     * Returns null when the header is hidden, so the caller adds no header row at all.
     */
    open fun createHeaderView(apiSource: String?, objectTypes: List<ObjectTypeDTO>, parent: ViewGroup): android.view.View? {
        val header = header(apiSource, objectTypes)
        if (header.isHidden) return null
        return TextView(parent.context).apply {
            text = header.title
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            // Converts 16dp to pixels by screen density, for example 32 px at density 2.0. The
            // bottom padding is half of that.
            val padding = (16 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding / 2)
        }
    }
}
