package com.pritelor.library.feature.recommendations.screen.view.model

import com.pritelor.library.feature.recommendations.app.domain.RecommendationDTO
import com.selbero.azimov.enums.DataObjectType

/**
 * Creates a [MatchViewModel] from a [RecommendationDTO]
 */
open class MatchViewModelFactory {

    /**
     * Returns MatchEmptyViewModel when the short type is INVALID or the recommendation type maps
     * to no known case, so callers never get null.
     */
    open fun getMatch(matchDTO: RecommendationDTO): MatchViewModel {
        val dataObjectType = DataObjectType.getFromShortType(matchDTO.objectType.type)

        if (dataObjectType == DataObjectType.INVALID) return MatchEmptyViewModel()

        val dataObject = dataObjectType.getDataObjectFromSerial(matchDTO.objectId)

        val matchType = MatchViewModel.MatchType.fromString(matchDTO.recommendationType)

        return when (matchType) {
            // CELL needs a non-null data object, so a serial that resolves to nothing
            // yields an empty match here; TILE and TAG accept a null object.
            MatchViewModel.MatchType.CELL -> if (dataObject == null) MatchEmptyViewModel() else MatchCellViewModel(
                dataObject = dataObject,
                phrase = matchDTO.recommendationPhrase
            )
            MatchViewModel.MatchType.TILE -> MatchTileViewModel(
                dataObject = dataObject,
                phrase = matchDTO.recommendationPhrase
            )
            MatchViewModel.MatchType.TAG -> MatchTagViewModel(
                dataObject = dataObject,
                tags = matchDTO.recommendationIds
            )
            else -> MatchEmptyViewModel()
        }
    }
}
