package com.pritelor.pointr.presentation.bottomsheet.quickactions

import com.pritelor.pointr.domain.model.PointrScheduleItem

/**
 * One row of the quick action list: a group header or a schedule item.
 */
sealed interface QuickActionListItemViewModel

/**
 * Equal title and sort order make equal headers, so items of one group share one header.
 */
data class QuickActionListItemHeaderViewModel(
    val title: String,
    val sortOrder: Int
) : QuickActionListItemViewModel

data class QuickActionListItemDataViewModel(
    val data: PointrScheduleItem
) : QuickActionListItemViewModel
