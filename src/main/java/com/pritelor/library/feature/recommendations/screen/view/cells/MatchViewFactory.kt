/*
 * Maps each MatchType to its row view, built with the activity as context. objectTypes is kept for
 * subclasses; the base mapping does not use it.
 */
package com.pritelor.library.feature.recommendations.screen.view.cells

import android.app.Activity
import com.pritelor.library.feature.recommendations.app.domain.ObjectTypeDTO
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModel

/**
 * Creates the view of each match type for the list of [objectTypes].
 */
open class MatchViewFactory(
    protected val activity: Activity,
    protected val objectTypes: Set<ObjectTypeDTO>
) {

    /**
     * The when covers every enum entry, so adding a MatchType stops compilation until a view for
     * it is added here.
     */
    open fun createMatchView(matchType: MatchViewModel.MatchType): MatchView = when (matchType) {
        MatchViewModel.MatchType.CELL -> MatchCellView(activity)
        MatchViewModel.MatchType.TILE -> MatchTileView(activity)
        MatchViewModel.MatchType.TAG -> MatchTagView(activity)
        MatchViewModel.MatchType.EMPTY -> MatchEmptyView(activity)
    }
}
