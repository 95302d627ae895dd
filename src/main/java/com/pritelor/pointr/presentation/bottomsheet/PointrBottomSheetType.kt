/*
 * Closed set of the three bottom-sheet kinds that the handler tracks as current.
 */
package com.pritelor.pointr.presentation.bottomsheet

sealed interface PointrBottomSheetType {
    data object QuickActionItemList : PointrBottomSheetType

    data object BuildingList : PointrBottomSheetType

    data object VenueDetails : PointrBottomSheetType
}
